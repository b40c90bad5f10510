// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network;

public class Connection {
}
