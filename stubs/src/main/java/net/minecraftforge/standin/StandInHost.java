// Stand-in for Forge and Minecraft's single-player host: the running integrated server and its one client.
package net.minecraftforge.standin;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class StandInHost {
    static MinecraftServer server;
    static ServerPlayer clientPlayer;
    private static final Queue<Runnable> CLIENT_TASKS = new ArrayDeque<>();

    private StandInHost() { }

    public static MinecraftServer server() { return server; }
    /** The ServerPlayer whose client is this JVM's Minecraft, or null before the player joins. */
    public static ServerPlayer clientPlayer() { return clientPlayer; }
    /** Work for the client thread; run at the start of the next client tick. */
    public static synchronized void runClientTask(Runnable r) { CLIENT_TASKS.add(r); }
    static synchronized Runnable nextClientTask() { return CLIENT_TASKS.poll(); }
}
