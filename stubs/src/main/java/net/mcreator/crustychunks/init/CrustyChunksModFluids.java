// Stand-in for Crusty Chunks (Warium): its fluids (crude oil, which its oil bucket holds), kept plain.
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModFluids {
    public static final DeferredRegister<Fluid> REGISTRY = DeferredRegister.create(ForgeRegistries.FLUIDS, CrustyChunksMod.MODID);

    public static final RegistryObject<Fluid> OIL = REGISTRY.register("oil", () -> new Fluid(Blocks.f_50016_.m_49966_()));

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
