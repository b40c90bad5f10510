// Stand-in for Crusty Chunks (Warium): its particle types, kept plain.
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModParticleTypes {
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, CrustyChunksMod.MODID);

    public static final RegistryObject<SimpleParticleType> BULLET_TRAIL = register("bullet_trail");
    public static final RegistryObject<SimpleParticleType> CAMP_SMOKE = register("camp_smoke");
    public static final RegistryObject<SimpleParticleType> FLARE = register("flare");
    public static final RegistryObject<SimpleParticleType> GAS_CLOUD = register("gas_cloud");
    public static final RegistryObject<SimpleParticleType> GUN_SMOKE = register("gun_smoke");
    public static final RegistryObject<SimpleParticleType> PUFF = register("puff");
    public static final RegistryObject<SimpleParticleType> ROCKET_FLAME = register("rocket_flame");
    public static final RegistryObject<SimpleParticleType> SMOKE = register("smoke");
    public static final RegistryObject<SimpleParticleType> TRACER = register("tracer");
    public static final RegistryObject<SimpleParticleType> AERIAL_SPARKS = register("aerial_sparks");

    private static RegistryObject<SimpleParticleType> register(String id) { return REGISTRY.register(id, () -> new SimpleParticleType(false)); }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
