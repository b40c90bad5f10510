// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
