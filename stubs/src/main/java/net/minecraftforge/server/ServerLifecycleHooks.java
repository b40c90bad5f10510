// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.standin.StandInHost;

public class ServerLifecycleHooks {
    public static MinecraftServer getCurrentServer() { return StandInHost.server(); }
}
