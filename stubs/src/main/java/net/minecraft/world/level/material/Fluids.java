// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid f_76191_ = register("empty", new Fluid(Blocks.f_50016_.m_49966_()));
    /** Water (the mod's waterlogged blocks report it); no water block exists in the stand-in world. */
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid(Blocks.f_50016_.m_49966_(), 5));

    private static <F extends Fluid> F register(String id, F f) {
        net.minecraftforge.registries.ForgeRegistries.FLUIDS.standInRegister(new ResourceLocation("minecraft", id), f);
        return f;
    }
}
