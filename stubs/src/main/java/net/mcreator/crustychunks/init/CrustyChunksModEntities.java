// Stand-in for Crusty Chunks (Warium): its entity types, kept plain.
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.entity.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CrustyChunksModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, CrustyChunksMod.MODID);

    public static final RegistryObject<EntityType<APMediumBulletEntity>> AP_MEDIUM_BULLET = register("ap_medium_bullet", APMediumBulletEntity::new, 0.25F);
    public static final RegistryObject<EntityType<TinyprojectileEntity>> TINYPROJECTILE = register("tinyprojectile", TinyprojectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<ExtraLargeBulletFireEntity>> EXTRA_LARGE_BULLET_FIRE = register("extra_large_bullet_fire", ExtraLargeBulletFireEntity::new, 0.25F);
    public static final RegistryObject<EntityType<HugeHEBulletFireEntity>> HUGE_HE_BULLET_FIRE = register("huge_he_bullet_fire", HugeHEBulletFireEntity::new, 0.25F);
    public static final RegistryObject<EntityType<HVParticleProjectileEntity>> HV_PARTICLE_PROJECTILE = register("hv_particle_projectile", HVParticleProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<SmallFlakShellProjectileEntity>> SMALL_FLAK_SHELL_PROJECTILE = register("small_flak_shell_projectile", SmallFlakShellProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<CannonMuzzleFlashProducerEntity>> CANNON_MUZZLE_FLASH_PRODUCER = register("cannon_muzzle_flash_producer", CannonMuzzleFlashProducerEntity::new, 0.25F);
    public static final RegistryObject<EntityType<FlareProjectileEntity>> FLARE_PROJECTILE = register("flare_projectile", FlareProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<FlameThrowerEmberEntity>> FLAME_THROWER_EMBER = register("flame_thrower_ember", FlameThrowerEmberEntity::new, 0.25F);
    public static final RegistryObject<EntityType<PhosphorusParticleEntity>> PHOSPHORUS_PARTICLE = register("phosphorus_particle", PhosphorusParticleEntity::new, 0.25F);
    public static final RegistryObject<EntityType<ToxicCloudDetectorEntity>> TOXIC_CLOUD_DETECTOR = register("toxic_cloud_detector", ToxicCloudDetectorEntity::new, 0.5F);
    public static final RegistryObject<EntityType<SmallBombProjectileEntity>> SMALL_BOMB_PROJECTILE = register("small_bomb_projectile", SmallBombProjectileEntity::new, 0.5F);
    public static final RegistryObject<EntityType<ClusterBombProjectileEntity>> CLUSTER_BOMB_PROJECTILE = register("cluster_bomb_projectile", ClusterBombProjectileEntity::new, 0.5F);
    public static final RegistryObject<EntityType<GrenadeProjectileEntity>> GRENADE_PROJECTILE = register("grenade_projectile", GrenadeProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<SmokeGrenadeProjectileEntity>> SMOKE_GRENADE_PROJECTILE = register("smoke_grenade_projectile", SmokeGrenadeProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<IncendiaryGrenadeProjectileEntity>> INCENDIARY_GRENADE_PROJECTILE = register("incendiary_grenade_projectile", IncendiaryGrenadeProjectileEntity::new, 0.25F);
    /** The grenade launcher's rounds: an impact round bursts like a high-explosive bullet, a smoke round smokes on a short fuse. */
    public static final RegistryObject<EntityType<HugeHEBulletFireEntity>> IMPACT_GRENADE_PROJECTILE = register("impact_grenade_projectile", HugeHEBulletFireEntity::new, 0.25F);
    public static final RegistryObject<EntityType<SmokeGrenadeProjectileEntity>> SMOKE_IMPACT_GRENADE = register("smoke_impact_grenade", SmokeGrenadeProjectileEntity::new, 0.25F);
    public static final RegistryObject<EntityType<RocketEntity>> ROCKET = register("rocket", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<RocketEntity>> CLUSTER_ROCKET = register("cluster_rocket", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<RocketEntity>> IR_MISSILE = register("ir_missile", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<RocketEntity>> RADAR_SPEAR_MISSILE_PROJECTILE = register("radar_spear_missile_projectile", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<RocketEntity>> SEEKER_SPEAR_MISSILE_PROJECTILE = register("seeker_spear_missile_projectile", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<RocketEntity>> LARGE_RADAR_MISSILE_PROJECTILE = register("large_radar_missile_projectile", RocketEntity::new, 0.5F);
    public static final RegistryObject<EntityType<StrikeSpearProjectileEntity>> STRIKE_SPEAR_PROJECTILE = register("strike_spear_projectile", StrikeSpearProjectileEntity::new, 0.5F);

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String id, EntityType.EntityFactory<T> factory, float size) {
        return REGISTRY.register(id, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(size, size).m_20702_(64).m_20717_(1).m_20712_(id));
    }

    public static void register(IEventBus modBus) { REGISTRY.register(modBus); }
}
