// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid(Blocks.f_50016_.m_49966_());
}
