/*
 * Declares every entity type the mod adds in one deferred register under the wariumtactics
 * namespace. Each field hands the register a supplier that builds its type, so nothing is built
 * until register passes the register to the event bus and Forge fires the registry event, and
 * reading a RegistryObject before then fails. Every type is MobCategory.MISC with a square box,
 * and each builder chain sets width and height in blocks, client tracking range in chunks, update
 * interval in ticks, and an id that always equals the registry name.
 */
package com.weldaTo;

import com.weldaTo.compat.MineClusterBombEntity;
import com.weldaTo.compat.MineClusterBombletEntity;
import com.weldaTo.compat.MineClusterRocketEntity;
import com.weldaTo.compat.StrikeOrdinanceMissileEntity;
import com.weldaTo.compat.illumination.IlluminationArtilleryShellEntity;
import com.weldaTo.compat.illumination.IlluminationFlareProjectileEntity;
import com.weldaTo.compat.illumination.IlluminationMortarShellEntity;
import com.weldaTo.compat.camera.CameraEntity;
import com.weldaTo.compat.camera.CameraSeatEntity;
import com.weldaTo.compat.laserdesignator.LaserDesignatorGlareEntity;
import com.weldaTo.compat.rscamera.RsCameraAnchorSeatEntity;
import com.weldaTo.compat.rscamera.RsRemoteCameraEntity;
import com.weldaTo.compat.tvmissile.TvMissileCameraEntity;
import com.weldaTo.compat.tvmissile.TvMissileEntity;
import com.weldaTo.compat.tvmissile.TvOrdinanceBombEntity;
import com.weldaTo.compat.tvmissile.TvOrdinanceMissileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own entity types.
 */
public class ModEntities {
        /**
         * The namespace string makes the ids wariumtactics:flashbang and so on. Registering the
         * same name twice on this register fails.
         */
        public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wariumtactics");

        /**
         * The builder takes the constructor of the form (type, level), which the game uses to
         * recreate the entity when it loads or reaches a client; GrenadeItem uses a different one.
         * A 0.25 by 0.25 block box is sent to clients within 4 chunks, or 64 blocks, and resynced
         * every 10 ticks, twice a second at 20 ticks per second.
         */
        public static final RegistryObject<EntityType<FlashbangEntity>> FLASHBANG_ENTITY = ENTITIES.register("flashbang",
                () -> EntityType.Builder.<FlashbangEntity>m_20704_(FlashbangEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("flashbang"));

        /**
         * Same box, 4-chunk range and 10-tick interval as the thrown flashbang; only the name and
         * class differ.
         */
        public static final RegistryObject<EntityType<FlashbangShellEntity>> FLASHBANG_SHELL_ENTITY = ENTITIES.register("flashbang_shell",
                () -> EntityType.Builder.<FlashbangShellEntity>m_20704_(FlashbangShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("flashbang_shell"));

        /**
         * Also spawned by GrenadeItem through GasGrenadeEntity::new; same 0.25 block box and
         * 4-chunk, 10-tick settings as the flashbang.
         */
        public static final RegistryObject<EntityType<GasGrenadeEntity>> GAS_GRENADE_ENTITY = ENTITIES.register("gas_grenade",
                () -> EntityType.Builder.<GasGrenadeEntity>m_20704_(GasGrenadeEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("gas_grenade"));

        /**
         * Launcher form of the gas grenade, with the same short-range, 10-tick settings.
         */
        public static final RegistryObject<EntityType<GasGrenadeShellEntity>> GAS_GRENADE_SHELL_ENTITY = ENTITIES.register("gas_grenade_shell",
                () -> EntityType.Builder.<GasGrenadeShellEntity>m_20704_(GasGrenadeShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("gas_grenade_shell"));

        /**
         * Same 0.25 block box, 4-chunk range and 10-tick interval as the other grenade shells.
         */
        public static final RegistryObject<EntityType<IncendiaryGrenadeShellEntity>> INCENDIARY_GRENADE_SHELL_ENTITY = ENTITIES.register("incendiary_grenade_shell",
                () -> EntityType.Builder.<IncendiaryGrenadeShellEntity>m_20704_(IncendiaryGrenadeShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("incendiary_grenade_shell"));

        // Illumination rounds: each opens into a hanging flare (compat/illumination).
        public static final RegistryObject<EntityType<IlluminationFlareProjectileEntity>> ILLUMINATION_FLARE_PROJECTILE = ENTITIES.register("illumination_flare_projectile",
                () -> EntityType.Builder.<IlluminationFlareProjectileEntity>m_20704_(IlluminationFlareProjectileEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("illumination_flare_projectile"));

        /**
         * Same settings as the flare projectile above: 0.25 blocks, 4 chunks, every 10 ticks.
         */
        public static final RegistryObject<EntityType<IlluminationMortarShellEntity>> ILLUMINATION_MORTAR_SHELL_PROJECTILE = ENTITIES.register("illumination_mortar_shell_projectile",
                () -> EntityType.Builder.<IlluminationMortarShellEntity>m_20704_(IlluminationMortarShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("illumination_mortar_shell_projectile"));

        /**
         * Same settings again; only the class and name set it apart from the mortar shell.
         */
        public static final RegistryObject<EntityType<IlluminationArtilleryShellEntity>> ILLUMINATION_ARTILLERY_SHELL_PROJECTILE = ENTITIES.register("illumination_artillery_shell_projectile",
                () -> EntityType.Builder.<IlluminationArtilleryShellEntity>m_20704_(IlluminationArtilleryShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("illumination_artillery_shell_projectile"));

        // Remote camera: the seat the viewer is parked on and the camera entity the view is taken from.
        // Tracked from 8 chunks, beyond the 100 blocks at which a camera view ends.
        public static final RegistryObject<EntityType<RsCameraAnchorSeatEntity>> RS_CAMERA_SEAT_ENTITY = ENTITIES.register("rs_camera_seat",
                () -> EntityType.Builder.<RsCameraAnchorSeatEntity>m_20704_(RsCameraAnchorSeatEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(8)
                        .m_20717_(1)
                        .m_20712_("rs_camera_seat"));

        /**
         * With an interval of 1 the client gets the camera's position every tick rather than every
         * 10, and 8 chunks come to 128 blocks.
         */
        public static final RegistryObject<EntityType<RsRemoteCameraEntity>> RS_REMOTE_CAMERA_ENTITY = ENTITIES.register("rs_remote_camera",
                () -> EntityType.Builder.<RsRemoteCameraEntity>m_20704_(RsRemoteCameraEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(8)
                        .m_20717_(1)
                        .m_20712_("rs_remote_camera"));

        // Older remote sight camera (compat/camera).
        public static final RegistryObject<EntityType<CameraSeatEntity>> CAMERA_SEAT_ENTITY = ENTITIES.register("camera_seat",
                () -> EntityType.Builder.<CameraSeatEntity>m_20704_(CameraSeatEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(8)
                        .m_20717_(1)
                        .m_20712_("camera_seat"));

        /**
         * Same 8-chunk range and per-tick updates as the seat it pairs with.
         */
        public static final RegistryObject<EntityType<CameraEntity>> CAMERA_ENTITY = ENTITIES.register("camera",
                () -> EntityType.Builder.<CameraEntity>m_20704_(CameraEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(8)
                        .m_20717_(1)
                        .m_20712_("camera"));

        // Laser designator glare seen by other players.
        public static final RegistryObject<EntityType<LaserDesignatorGlareEntity>> LASER_DESIGNATOR_GLARE = ENTITIES.register("laser_designator_glare",
                () -> EntityType.Builder.<LaserDesignatorGlareEntity>m_20704_(LaserDesignatorGlareEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(10)
                        .m_20717_(1)
                        .m_20712_("laser_designator_glare"));

        // TV-guided ordnance and the camera that rides with it.
        public static final RegistryObject<EntityType<TvMissileCameraEntity>> TV_MISSILE_CAMERA = ENTITIES.register("tv_missile_camera",
                () -> EntityType.Builder.<TvMissileCameraEntity>m_20704_(TvMissileCameraEntity::new, MobCategory.MISC)
                        .m_20699_(0.1F, 0.1F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("tv_missile_camera"));

        /**
         * Tracked from 16 chunks, or 256 blocks, the widest range here, and updated every tick; a
         * smaller range drops it from clients farther off.
         */
        public static final RegistryObject<EntityType<TvMissileEntity>> TV_MISSILE_ENTITY = ENTITIES.register("tv_missile",
                () -> EntityType.Builder.<TvMissileEntity>m_20704_(TvMissileEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("tv_missile"));

        /**
         * A 0.5 by 0.5 box, twice the width of the grenades, with the same 16-chunk range and
         * per-tick updates as the TV missile.
         */
        public static final RegistryObject<EntityType<TvOrdinanceMissileEntity>> TV_ORDINANCE_MISSILE = ENTITIES.register("tv_ordinance_missile",
                () -> EntityType.Builder.<TvOrdinanceMissileEntity>m_20704_(TvOrdinanceMissileEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("tv_ordinance_missile"));

        /**
         * Same 0.5 block box, 16-chunk range and per-tick updates as the ordnance missile.
         */
        public static final RegistryObject<EntityType<TvOrdinanceBombEntity>> TV_ORDINANCE_BOMB = ENTITIES.register("tv_ordinance_bomb",
                () -> EntityType.Builder.<TvOrdinanceBombEntity>m_20704_(TvOrdinanceBombEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("tv_ordinance_bomb"));

        // Mine cluster ordnance (a bomb and a rocket that open into mine-laying bomblets) and the heavy strike missile.
        public static final RegistryObject<EntityType<MineClusterBombEntity>> MINE_CLUSTER_BOMB = ENTITIES.register("mine_cluster_bomb",
                () -> EntityType.Builder.<MineClusterBombEntity>m_20704_(MineClusterBombEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("mine_cluster_bomb"));

        /**
         * Bomblets get a 0.25 block box and an 8-chunk range, half the 16 chunks of the bomb and
         * rocket.
         */
        public static final RegistryObject<EntityType<MineClusterBombletEntity>> MINE_CLUSTER_BOMBLET = ENTITIES.register("mine_cluster_bomblet",
                () -> EntityType.Builder.<MineClusterBombletEntity>m_20704_(MineClusterBombletEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(8)
                        .m_20717_(1)
                        .m_20712_("mine_cluster_bomblet"));

        /**
         * Same 0.5 block box, 16 chunks and per-tick updates as the cluster bomb.
         */
        public static final RegistryObject<EntityType<MineClusterRocketEntity>> MINE_CLUSTER_ROCKET = ENTITIES.register("mine_cluster_rocket",
                () -> EntityType.Builder.<MineClusterRocketEntity>m_20704_(MineClusterRocketEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("mine_cluster_rocket"));

        /**
         * Shares the 0.5 block box, 16-chunk range and per-tick updates of the other large
         * ordnance.
         */
        public static final RegistryObject<EntityType<StrikeOrdinanceMissileEntity>> STRIKE_ORDINANCE_MISSILE = ENTITIES.register("strike_ordinance_missile",
                () -> EntityType.Builder.<StrikeOrdinanceMissileEntity>m_20704_(StrikeOrdinanceMissileEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("strike_ordinance_missile"));

        /**
         * Call once with the mod event bus while the mod is built; without this call none of the
         * types above exist and every get on these fields throws.
         */
        public static void register(IEventBus eventBus) {
                ENTITIES.register(eventBus);
        }
}
