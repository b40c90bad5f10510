// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
