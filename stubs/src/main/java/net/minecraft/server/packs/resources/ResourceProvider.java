// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
