// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.player;

/** The movement keys held this tick. */
public class Input {
    public boolean f_108573_;   // sneak key down
}
