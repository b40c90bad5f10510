/*
 * Intercepts the ordinance core's power procedure before it runs. When the block in front of the
 * core is one of three custom warheads with a matching rear block, it performs the launch itself
 * and cancels the original; otherwise the original runs unchanged. The injected method settles the
 * launch direction and picks a mine-cluster rocket or bomb, a TV missile or bomb, or a
 * heavy-strike missile. Helpers choose a controlling player, map positions and directions through
 * Valkyrien Skies when it is loaded, remove the assembly blocks and play a sound. The core block
 * entity's persistent data is shared state, holding the cooldown tick, the Trigger value and
 * stored aim values.
 */
package com.weldaTo.mixin;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.MineClusterBombEntity;
import com.weldaTo.compat.MineClusterRocketEntity;
import com.weldaTo.compat.MineClusterWarheadContent;
import com.weldaTo.compat.StrikeOrdinanceMissileEntity;
import com.weldaTo.compat.StrikeWarheadContent;
import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.laserdesignator.LaserDesignation;
import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;
import com.weldaTo.compat.laserdesignator.LaserDesignationWeaponSupport;
import com.weldaTo.compat.rscamera.RsCameraAimLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.tvmissile.TvOrdinanceBombEntity;
import com.weldaTo.compat.tvmissile.TvOrdinanceContent;
import com.weldaTo.compat.tvmissile.TvOrdinanceMissileEntity;

import java.util.Map;
import java.util.UUID;

import net.mcreator.crustychunks.procedures.OrdinanceCorePowerProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = OrdinanceCorePowerProcedure.class, remap = false)
public abstract class OrdinanceCorePowerProcedureMixin {
    /**
     * Key written on every heavy-strike rocket; it and NBT_GUIDED are always set to true there.
     */
    private static final String NBT_FLAG = "WT_HeavyStrike";
    private static final String NBT_GUIDED = "WT_Guided";
    /**
     * Key for the controlling player's UUID on the rocket, written only when a controller was
     * found.
     */
    private static final String NBT_CONTROLLER = "WT_Controller";
    /**
     * Stored on the core's block entity, not on the rocket; it keeps the game tick of the last TV
     * or heavy-strike launch for the cooldown check.
     */
    private static final String NBT_LAST_TICK = "WT_HS_LastLaunchTick";
    /**
     * A trigger less than this many ticks after the last launch is swallowed: with the last launch
     * at tick 100, a trigger at tick 115 cancels the procedure without firing, and tick 120 fires.
     */
    private static final long COOLDOWN_TICKS = 20L; // 1 second

    /**
     * True when either hand holds the item registered under AIMER_ID; each hand's item is looked
     * up in the Forge item registry, and a null key counts as no match.
     */
    private static boolean isHoldingAimer(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        ResourceLocation mainHandId = ForgeRegistries.ITEMS.getKey(mainHand.m_41720_());
        ResourceLocation offHandId = ForgeRegistries.ITEMS.getKey(offHand.m_41720_());

        return (mainHandId != null && mainHandId.equals(AIMER_ID))
                || (offHandId != null && offHandId.equals(AIMER_ID));
    }

 
    /**
     * Runs before the original procedure body. Every path that fires, or is held back by the
     * cooldown, calls ci.cancel() so the original launch logic is skipped; every plain return lets
     * the original procedure run as usual.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$heavyStrikeOverrideAndMineClusterContext(LevelAccessor world, double x, double y, double z,
                                                                               net.minecraft.world.level.block.state.BlockState state,
                                                                               CallbackInfo ci) {
        // Only server levels launch here; for any other LevelAccessor the original procedure
        // proceeds.
        if (!(world instanceof ServerLevel sl)) return;

        BlockPos corePos = BlockPos.m_274561_(x, y, z);
        // The first guess at the launch direction comes from the core's own face and facing
        // properties, and headPos is the neighbour on that side.
        Direction launchDir = getOrdinanceLaunchDirection(state);
        BlockPos headPos = corePos.m_121945_(launchDir);
        net.minecraft.world.level.block.state.BlockState headState = sl.m_8055_(headPos);

        // When that neighbour is not a known warhead, other sides are searched, but only for a TV
        // nose assembly; heavy-strike and mine-cluster warheads must sit on the side the core
        // state gives.
        if (!isSupportedWarhead(headState)) {
            Direction detectedTvDirection = findTvAssemblyDirection(sl, corePos, state, launchDir);
            if (detectedTvDirection != null) {
                launchDir = detectedTvDirection;
                headPos = corePos.m_121945_(launchDir);
                headState = sl.m_8055_(headPos);
            }
        }
        boolean isHeavyStrike = headState.m_60734_() == StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get();
        boolean isTvOrdinance = headState.m_60734_() == TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get();
        boolean isMineCluster = headState.m_60734_() == MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get();
        if (!isHeavyStrike && !isTvOrdinance && !isMineCluster) return;
        // A warhead on a different face or facing than the core is ignored, and the original
        // procedure runs.
        if (!matchesOrdinanceOrientation(state, headState)) return;

        // The rear block sits opposite the warhead; its registry id chooses the thruster variant
        // (rocket or missile) or the fins variant (bomb).
        BlockPos rearPos = corePos.m_121945_(launchDir.m_122424_());
        ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(sl.m_8055_(rearPos).m_60734_());

        // Mine-cluster launches need a thruster or fins at the rear and an active trigger. They
        // have no cooldown, and they remove the whole assembly, core included.
        if (isMineCluster) {
            boolean rocketAssembly = ORDINANCE_THRUSTER_ID.equals(rearId);
            boolean bombAssembly = ORDINANCE_FINS_ID.equals(rearId);
            if (!rocketAssembly && !bombAssembly) return;
            if (!hasTvLaunchIntent(sl, corePos)) return;

            // The spawn is computed in the core's own coordinates first, then mapped to world
            // coordinates when the core sits on a ship.
            Vec3 spawn = toWorldLaunchPosition(sl, corePos, computeWariumLikeSpawn(sl, corePos, launchDir));
            if (rocketAssembly) {
                Vec3 localDirection = getNativeClusterRocketDirection(sl, corePos, launchDir);
                Vec3 direction = toWorldLaunchDirection(sl, corePos, localDirection);
                MineClusterRocketEntity.launch(sl, spawn, direction);
            } else {
                // Bombs head forward and down: launching NORTH gives the local vector (0, -1, -1),
                // which is passed on without normalizing when no ship transform applies.
                Vec3 localDirection = new Vec3(launchDir.m_122429_(), launchDir.m_122430_() - 1.0, launchDir.m_122431_());
                Vec3 direction = toWorldLaunchDirection(sl, corePos, localDirection);
                MineClusterBombEntity.launch(sl, spawn, direction);
            }

            // Intent is cleared before the blocks are removed, because once the core is gone there
            // is no block entity left to hold the reset Trigger value.
            clearTvLaunchIntent(sl, corePos);
            consumeNativeClusterAssembly(sl, corePos, headPos, rearPos);
            if (rocketAssembly) {
                playHeavyLaunch(sl, corePos);
            } else {
                playNativeBombDrop(sl, corePos);
            }
            ci.cancel();
            return;
        }

        // TV launches need a thruster (missile) or fins (bomb) at the rear plus an active trigger,
        // and share the cooldown with heavy strikes.
        if (isTvOrdinance) {
            boolean tvMissileAssembly = ORDINANCE_THRUSTER_ID.equals(rearId);
            boolean tvBombAssembly = ORDINANCE_FINS_ID.equals(rearId);
            if (!tvMissileAssembly && !tvBombAssembly) return;

            if (!hasTvLaunchIntent(sl, corePos)) return;

            // The cooldown is recorded only when the core has a block entity; without one, every
            // trigger fires.
            BlockEntity be = sl.m_7702_(corePos);
            long now = sl.m_46467_();
            if (be != null) {
                long last = be.getPersistentData().m_128454_(NBT_LAST_TICK);
                if (now - last < COOLDOWN_TICKS) {
                    ci.cancel();
                    return;
                }
                be.getPersistentData().m_128356_(NBT_LAST_TICK, now);
                be.m_6596_();
            }

            // The launch direction becomes a unit vector, then is rotated into world space
            // together with the spawn when the core is ship-mounted.
            Vec3 localSpawn = computeWariumLikeSpawn(sl, corePos, launchDir);
            Vec3 localDirVec = new Vec3(launchDir.m_122429_(), launchDir.m_122430_(), launchDir.m_122431_()).m_82541_();
            Vec3 dirVec = toWorldLaunchDirection(sl, corePos, localDirVec);
            Vec3 spawn = toWorldLaunchPosition(sl, corePos, localSpawn);

            // A player viewing a linked camera takes priority. Otherwise the nearest eligible
            // player near the launcher is chosen, which is null when nobody is within 128 blocks.
            ServerPlayer remoteCameraController = findViewingTvCameraController(sl, corePos);
            ServerPlayer controller = remoteCameraController != null
                    ? remoteCameraController
                    : findTvLaunchingController(sl, spawn, corePos);
            // The controller's mount state is passed to the launched entity, true when the
            // controller rides a Valkyrien Skies ship or a seat entity.
            boolean forceServerPoseCamera = isVsMountedController(controller);
            if (tvBombAssembly) {
                TvOrdinanceBombEntity.launch(sl, spawn, dirVec, controller, forceServerPoseCamera);
            } else {
                TvOrdinanceMissileEntity.launch(sl, spawn, dirVec, controller, forceServerPoseCamera);
            }

            clearTvLaunchIntent(sl, corePos);
            // Unlike the cluster branch, the core survives here and becomes an ordinance
            // controller that keeps the core's block entity data.
            consumeOrdinanceAssembly(sl, corePos, headPos, rearPos, state);
            ci.cancel();
            return;
        }

        // require Thruster at rear
        if (!isHeavyStrike || !ORDINANCE_THRUSTER_ID.equals(rearId)) return;

        // The same per-core cooldown as the TV branch; a launch inside the window still cancels
        // the original procedure.
        BlockEntity be = sl.m_7702_(corePos);
        long now = sl.m_46467_();
        if (be != null) {
            long last = be.getPersistentData().m_128454_(NBT_LAST_TICK);
            if (now - last < COOLDOWN_TICKS) {
                ci.cancel();
                return;
            }
            be.getPersistentData().m_128356_(NBT_LAST_TICK, now);
            be.m_6596_();
        }

        // Heavy strikes skip the ship transforms, so spawn and direction stay in the core's own
        // coordinates.
        Vec3 dirVec = new Vec3(launchDir.m_122429_(), launchDir.m_122430_(), launchDir.m_122431_()).m_82541_();
        Vec3 spawn = computeWariumLikeSpawn(sl, corePos, launchDir);

        StrikeOrdinanceMissileEntity rocket = new StrikeOrdinanceMissileEntity(
                ModEntities.STRIKE_ORDINANCE_MISSILE.get(),
                spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                sl
        );

        // Controller priority is a player viewing a camera linked to this core that has both
        // upgrades, then the nearest aimer holder within 96 blocks, then the nearest player of any
        // kind within 96 blocks. Distances are squared, so the limit is 9216.
        ServerPlayer controller = findViewingCameraController(sl, corePos);
        boolean cameraViewer = controller != null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : sl.m_6907_()) {
            double d = p.m_20275_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            // The cameraViewer test keeps a camera viewer from being replaced by an aimer
            // holder.
            if (!cameraViewer && d <= 96 * 96 && isHoldingAimer(p) && d < best) {
                best = d;
                controller = p;
            }
        }
        // When no camera viewer or aimer holder was found, best is still Double.MAX_VALUE, so this
        // pass starts fresh.
        if (controller == null) {
            for (ServerPlayer p : sl.m_6907_()) {
                double d = p.m_20275_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
                if (d <= 96 * 96 && d < best) {
                    best = d;
                    controller = p;
                }
            }
        }

        // The designator slot is read from whatever the controller is riding; with no controller,
        // slot 0 is used.
        int selectedLaserSlot = controller == null
            ? 0
            : LaserDesignationWeaponSupport.readSelectedTargetSlot(controller.m_20202_());
        LaserDesignation laserTarget = LaserDesignationWeaponSupport.selectLaunchTarget(
            sl,
            corePos,
            selectedLaserSlot,
            controller
        );

        // The laser system is told of the launch only when both a controller and a designated
        // target exist.
        if (controller != null && laserTarget != null) {
            LaserDesignationServerEvents.notifySlaveLaunch(controller, laserTarget);
        }

        // The controller becomes the rocket's owner, and its UUID is also kept in persistent data
        // under NBT_CONTROLLER.
        if (controller != null) {
            rocket.m_5602_(controller);
            rocket.getPersistentData().m_128362_(NBT_CONTROLLER, controller.m_20148_());
        }
        rocket.getPersistentData().m_128379_(NBT_FLAG, true);
        rocket.getPersistentData().m_128379_(NBT_GUIDED, true);
        // LX, LY and LZ hold the core's block coordinates, not the spawn point, as doubles.
        rocket.getPersistentData().m_128347_("LX", corePos.m_123341_());
        rocket.getPersistentData().m_128347_("LY", corePos.m_123342_());
        rocket.getPersistentData().m_128347_("LZ", corePos.m_123343_());

        // Top-attack laser data is written only when the designation has a position. Ship id,
        // frequency, target point and launch tick are copied; the designator UUID is copied only
        // when present.
        if (laserTarget != null && laserTarget.targetPosition() != null) {
            Vec3 laserPos = laserTarget.targetPosition();
            rocket.getPersistentData().m_128379_("WT_LaserTopAttack", true);
            rocket.getPersistentData().m_128356_("WT_LaserTargetShipId", laserTarget.targetShipId());
            if (laserTarget.designatorPlayer() != null) {
                rocket.getPersistentData().m_128362_("WT_LaserDesignator", laserTarget.designatorPlayer());
            }
            rocket.getPersistentData().m_128405_("WT_LaserFrequencyHz", laserTarget.frequencyHz());
            rocket.getPersistentData().m_128347_("WT_LaserTargetX", laserPos.f_82479_);
            rocket.getPersistentData().m_128347_("WT_LaserTargetY", laserPos.f_82480_);
            rocket.getPersistentData().m_128347_("WT_LaserTargetZ", laserPos.f_82481_);
            rocket.getPersistentData().m_128356_("WT_LaserLaunchTick", now);
        }

        // Fired along the unit launch direction at INITIAL_SHOOT_SPEED with zero inaccuracy;
        // gravity is then turned off for the rocket.
        rocket.m_6686_(dirVec.f_82479_, dirVec.f_82480_, dirVec.f_82481_, INITIAL_SHOOT_SPEED, 0.0F);
        rocket.m_20242_(true);
        rocket.f_19812_ = true;

        // The rocket is added to the level before the assembly is consumed and the launch sound
        // plays.
        sl.m_7967_(rocket);
        consumeOrdinanceAssembly(sl, corePos, headPos, rearPos, state);
        playHeavyLaunch(sl, corePos);
        ci.cancel();
    }

    /**
     * A positive Trigger value in the core's persistent data counts as intent to launch; otherwise
     * the level's signal check at the core position decides. A null level or position gives false.
     */
    private static boolean hasTvLaunchIntent(ServerLevel sl, BlockPos corePos) {
        if (sl == null || corePos == null) return false;
        BlockEntity be = sl.m_7702_(corePos);
        if (be != null) {
            net.minecraft.nbt.CompoundTag tag = be.getPersistentData();
            if (tag.m_128459_("Trigger") > 0.0) return true;
        }
        return sl.m_276867_(corePos);
    }

    /**
     * Resets Trigger to 0.0 only when the key exists, so a core that never had it gains no new
     * key. The signal input is untouched.
     */
    private static void clearTvLaunchIntent(ServerLevel sl, BlockPos corePos) {
        if (sl == null || corePos == null) return;
        BlockEntity be = sl.m_7702_(corePos);
        if (be == null) return;
        net.minecraft.nbt.CompoundTag tag = be.getPersistentData();
        if (tag.m_128441_("Trigger")) {
            tag.m_128347_("Trigger", 0.0);
            be.m_6596_();
        }
    }

    /**
     * Among players within 128 blocks, it returns the nearest aimer holder, else the nearest
     * player on a seat, else the nearest player of any kind, or null when none is in range.
     */
    private static ServerPlayer findTvLaunchingController(ServerLevel sl, Vec3 spawn, BlockPos corePos) {
        if (sl == null || spawn == null) return null;
        Vec3 localCore = corePos == null ? spawn : Vec3.m_82512_(corePos);
        ServerPlayer bestAimer = null;
        double bestAimerDist = Double.MAX_VALUE;
        ServerPlayer bestSeated = null;
        double bestSeatedDist = Double.MAX_VALUE;
        ServerPlayer bestAny = null;
        double bestAnyDist = Double.MAX_VALUE;
        for (ServerPlayer p : sl.m_6907_()) {
            double worldD2 = p.m_20275_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            double localD2 = p.m_20275_(localCore.f_82479_, localCore.f_82480_, localCore.f_82481_);
            // The spawn may have been mapped to world coordinates while the core centre stays in
            // the core's own coordinates, so the nearer of the two distances is used.
            double d2 = Math.min(worldD2, localD2);
            // 128 * 128 = 16384 is the squared range limit.
            if (d2 > 128.0 * 128.0) continue;
            if (isHoldingAimer(p) && d2 < bestAimerDist) {
                bestAimerDist = d2;
                bestAimer = p;
            }
            net.minecraft.world.entity.Entity vehicle = p.m_20202_();
            if (vehicle != null && vehicle.m_6095_() != null) {
                ResourceLocation vehicleId = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
                // A seat here is a vehicle whose entity type is registered under the
                // valkyrien_warium namespace, or one whose class name contains SeatEntity; an
                // entity type with no registry key never counts.
                boolean vsSeat = vehicleId != null && ("valkyrien_warium".equals(vehicleId.m_135827_())
                        || vehicle.getClass().getName().contains("SeatEntity"));
                if (vsSeat && d2 < bestSeatedDist) {
                    bestSeatedDist = d2;
                    bestSeated = p;
                }
            }
            if (d2 < bestAnyDist) {
                bestAnyDist = d2;
                bestAny = p;
            }
        }
        // Aimer beats seated, and seated beats any; each tier uses its own nearest distance.
        return bestAimer != null ? bestAimer : (bestSeated != null ? bestSeated : bestAny);
    }

    /**
     * True when Valkyrien Skies is loaded and the player or its vehicle has ship-mount data.
     * Failing that, the vehicle's registry namespace or a SeatEntity class name decides; without
     * VS loaded it is always false.
     */
    private static boolean isVsMountedController(ServerPlayer controller) {
        if (controller == null || !ModList.get().isLoaded("valkyrienskies")) return false;
        try {
            if (com.weldaTo.compat.ValkyrienSkiesHelper.getShipMountedToData(controller, 1.0f) != null) {
                return true;
            }
            net.minecraft.world.entity.Entity vehicle = controller.m_20202_();
            if (vehicle != null && com.weldaTo.compat.ValkyrienSkiesHelper.getShipMountedToData(vehicle, 1.0f) != null) {
                return true;
            }
        } catch (Throwable ignored) {
            // Ignore optional VS/Warium APIs.
        }
        // Reached when the helper returned no mount data or threw; it uses the same seat test as
        // findTvLaunchingController.
        net.minecraft.world.entity.Entity vehicle = controller.m_20202_();
        if (vehicle != null && vehicle.m_6095_() != null) {
            ResourceLocation vehicleId = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
            return (vehicleId != null && "valkyrien_warium".equals(vehicleId.m_135827_()))
                    || vehicle.getClass().getName().contains("SeatEntity");
        }
        return false;
    }

    /**
     * Finds the camera linked to this weapon, requires the remote weapons computer upgrade, and
     * returns the first viewer of that camera in this dimension who is online. Any exception
     * yields null.
     */
    private static ServerPlayer findViewingTvCameraController(ServerLevel sl, BlockPos weaponPos) {
        if (sl == null || weaponPos == null) return null;
        try {
            RsCameraAimLinkSavedData aimLink = RsCameraAimLinkSavedData.get(sl);
            BlockPos cameraPos = aimLink.getCameraForWeapon(weaponPos);
            if (cameraPos == null) return null;

            BlockEntity be = sl.m_7702_(cameraPos);
            if (!(be instanceof RsCameraBlockEntity camera)) return null;
            if (!camera.hasRemoteWeaponsComputerUpgrade()) return null;

            // Entries whose player is not online are skipped, and the search continues to the next
            // viewer.
            for (Map.Entry<java.util.UUID, RsCameraViewState.Entry> entry : RsCameraViewState.getViewingEntries()) {
                RsCameraViewState.Entry view = entry.getValue();
                if (view == null) continue;
                if (!view.cameraDim().equals(sl.m_46472_())) continue;
                if (!view.cameraPos().equals(cameraPos)) continue;
                ServerPlayer viewer = sl.m_7654_().m_6846_().m_11259_(entry.getKey());
                if (viewer != null) return viewer;
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Same lookup as the TV version, but the camera must also carry the laser designator upgrade.
     */
    private static ServerPlayer findViewingCameraController(ServerLevel sl, BlockPos weaponPos) {
        if (sl == null || weaponPos == null) return null;
        try {
            RsCameraAimLinkSavedData data = RsCameraAimLinkSavedData.get(sl);
            BlockPos cameraPos = data.getCameraForWeapon(weaponPos);
            if (cameraPos == null) return null;

            BlockEntity be = sl.m_7702_(cameraPos);
            if (!(be instanceof RsCameraBlockEntity camBe)) return null;
            if (!camBe.hasRemoteWeaponsComputerUpgrade() || !camBe.hasLaserDesignatorUpgrade()) return null;

            for (Map.Entry<java.util.UUID, RsCameraViewState.Entry> entry : RsCameraViewState.getViewingEntries()) {
                RsCameraViewState.Entry view = entry.getValue();
                if (view == null) continue;
                if (!view.cameraDim().equals(sl.m_46472_())) continue;
                if (!view.cameraPos().equals(cameraPos)) continue;

                UUID playerId = entry.getKey();
                // The first matching entry ends the search, and its player lookup is returned even
                // when it is null.
                return sl.m_7654_().m_6846_().m_11259_(playerId);
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    // -------- Sound: crusty_chunks:heavylaunch --------
    private static void playHeavyLaunch(ServerLevel sl, BlockPos pos) {
        // Plays the registered heavy launch sound at volume 15 with pitch drawn between 0.9 and
        // 1.2. When that sound is not registered, a vanilla sound is played instead.
        SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(HEAVY_LAUNCH_SOUND_ID);
        if (ev != null) {
            sl.m_5594_(null, pos, ev, SoundSource.NEUTRAL, 15.0f, Mth.m_216267_(sl.m_213780_(), 0.9f, 1.2f));
        } else {
            sl.m_5594_(null, pos, SoundEvents.f_11932_, SoundSource.NEUTRAL, 15.0f, Mth.m_216267_(sl.m_213780_(), 0.9f, 1.2f));
        }
    }

    private static void playNativeBombDrop(ServerLevel sl, BlockPos pos) {
        // The dryfire sound plays at volume 2 with a very low pitch between 0.17 and 0.19; nothing
        // plays when it is not registered.
        SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "dryfire"));
        if (ev != null) {
            sl.m_5594_(null, pos, ev, SoundSource.NEUTRAL, 2.0f, Mth.m_216267_(sl.m_213780_(), 0.17f, 0.19f));
        }
    }

    /**
     * Centres the spawn on the core's column. Vertical launches go 3 blocks above or below the
     * core; sideways launches use the height offset returned by the crusty_chunks offset
     * procedure. A core at (10, 64, -5) launching UP spawns at (10.5, 67, -4.5).
     */
    private static Vec3 computeWariumLikeSpawn(ServerLevel sl, BlockPos corePos, Direction launchDir) {
        double sx = corePos.m_123341_() + 0.5;
        double sz = corePos.m_123343_() + 0.5;
        double sy = (launchDir == Direction.UP)
                ? corePos.m_123342_() + 3.0
                : (launchDir == Direction.DOWN)
                ? corePos.m_123342_() - 3.0
                : corePos.m_123342_() + net.mcreator.crustychunks.procedures.OffsetReturnProcedure.execute(
                        sl, corePos.m_123341_(), corePos.m_123342_(), corePos.m_123343_()
                );
        return new Vec3(sx, sy, sz);
    }

    private static Vec3 toWorldLaunchPosition(ServerLevel sl, BlockPos corePos, Vec3 localSpawn) {
        // Without Valkyrien Skies, or with any null argument, the local position is returned
        // unchanged.
        if (sl == null || corePos == null || localSpawn == null || !ModList.get().isLoaded("valkyrienskies")) return localSpawn;
        try {
            return ValkyrienSkiesHelper.toWorldCoordinatesExact(sl, corePos, localSpawn);
        } catch (Throwable ignored) {
            return localSpawn;
        }
    }

    /**
     * Cluster rockets start flat along the launch direction. When the stored X or Z differs from
     * the direction's component by more than 1, the stored aim is added and Pitch becomes the
     * vertical part. For EAST (1, 0, 0) with stored X = 3 and Z = 0, |1 - 3| = 2 > 1 gives dx = 4,
     * dz = 0 and dy = Pitch.
     */
    private static Vec3 getNativeClusterRocketDirection(ServerLevel sl, BlockPos corePos, Direction launchDir) {
        double dx = launchDir.m_122429_();
        double dy = 0.0;
        double dz = launchDir.m_122431_();
        BlockEntity blockEntity = sl.m_7702_(corePos);
        if (blockEntity != null) {
            net.minecraft.nbt.CompoundTag tag = blockEntity.getPersistentData();
            double storedX = tag.m_128459_("X");
            double storedZ = tag.m_128459_("Z");
            if (Math.abs(launchDir.m_122429_() - storedX) > 1.0 || Math.abs(launchDir.m_122431_() - storedZ) > 1.0) {
                dx = storedX + launchDir.m_122429_();
                dy = tag.m_128459_("Pitch");
                dz = storedZ + launchDir.m_122431_();
            }
        }
        // Vertical launches override any pitch with a fixed 1.5 up or down.
        if (launchDir == Direction.UP) dy = 1.5;
        if (launchDir == Direction.DOWN) dy = -1.5;
        return new Vec3(dx, dy, dz);
    }

    /**
     * Rotates a local direction into world space when the core is ship-mounted.
     */
    private static Vec3 toWorldLaunchDirection(ServerLevel sl, BlockPos corePos, Vec3 localDirection) {
        if (sl == null || corePos == null || localDirection == null || !ModList.get().isLoaded("valkyrienskies")) return localDirection;
        try {
            Vec3 transformed = ValkyrienSkiesHelper.toWorldDirectionExact(sl, corePos, localDirection);
            // A transformed vector with squared length at or below 1.0e-6 is treated as failed,
            // and the local direction is kept; otherwise the result is normalized.
            return transformed == null || !(transformed.m_82556_() > 1.0e-6) ? localDirection : transformed.m_82541_();
        } catch (Throwable ignored) {
            return localDirection;
        }
    }

    // -------- Direction & orientation helpers --------
    private static Direction getOrdinanceLaunchDirection(net.minecraft.world.level.block.state.BlockState coreState) {
        // A floor-attached core fires UP and a ceiling-attached one fires DOWN; a wall-attached
        // one fires along its horizontal facing. A missing state or missing properties default to
        // UP.
        if (coreState != null) {
            if (coreState.m_61138_(BlockStateProperties.f_61376_) && coreState.m_61138_(BlockStateProperties.f_61374_)) {
                AttachFace face = coreState.m_61143_(BlockStateProperties.f_61376_);
                Direction horiz = coreState.m_61143_(BlockStateProperties.f_61374_);
                if (face == AttachFace.FLOOR) return Direction.UP;
                if (face == AttachFace.CEILING) return Direction.DOWN;
                return horiz;
            }
        }
        return Direction.UP;
    }


    /**
     * True only for the heavy-strike, TV nose and mine-cluster warhead blocks.
     */
    private static boolean isSupportedWarhead(net.minecraft.world.level.block.state.BlockState state) {
        if (state == null) return false;
        return state.m_60734_() == StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get()
                || state.m_60734_() == TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get()
                || state.m_60734_() == MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get();
    }

    private static Direction findTvAssemblyDirection(ServerLevel sl, BlockPos corePos,
                                                     net.minecraft.world.level.block.state.BlockState coreState,
                                                     Direction preferredDirection) {
        Direction[] directions = Direction.values();
        // Pass -1 tries the preferred direction first; passes 0 to 5 then try every direction
        // except the preferred one. A side qualifies when it holds a TV nose with matching
        // orientation and has a thruster or fins directly opposite.
        for (int pass = -1; pass < directions.length; pass++) {
            Direction direction = pass < 0 ? preferredDirection : directions[pass];
            if (direction == null || pass >= 0 && direction == preferredDirection) continue;
            net.minecraft.world.level.block.state.BlockState candidateHead = sl.m_8055_(corePos.m_121945_(direction));
            if (candidateHead.m_60734_() != TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get()) continue;
            if (!matchesOrdinanceOrientation(coreState, candidateHead)) continue;
            ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(sl.m_8055_(corePos.m_121945_(direction.m_122424_())).m_60734_());
            if (ORDINANCE_THRUSTER_ID.equals(rearId) || ORDINANCE_FINS_ID.equals(rearId)) {
                return direction;
            }
        }
        return null;
    }

    private static boolean matchesOrdinanceOrientation(net.minecraft.world.level.block.state.BlockState core,
                                                       net.minecraft.world.level.block.state.BlockState head) {
        // The check is lenient: a missing state, or either block lacking the face or facing
        // property, counts as a match.
        if (core == null || head == null) return true;
        if (!core.m_61138_(BlockStateProperties.f_61376_) || !core.m_61138_(BlockStateProperties.f_61374_)) return true;
        if (!head.m_61138_(BlockStateProperties.f_61376_) || !head.m_61138_(BlockStateProperties.f_61374_)) return true;

        AttachFace coreFace = core.m_61143_(BlockStateProperties.f_61376_);
        AttachFace headFace = head.m_61143_(BlockStateProperties.f_61376_);
        // Faces must be equal. For WALL the horizontal facings must also agree, while floor and
        // ceiling pairs match whatever their facing.
        if (coreFace != headFace) return false;

        if (coreFace == AttachFace.WALL) {
            Direction coreHorizontal = core.m_61143_(BlockStateProperties.f_61374_);
            Direction headHorizontal = head.m_61143_(BlockStateProperties.f_61374_);
            return coreHorizontal == headHorizontal;
        }
        return true;
    }

    // -------- Consume assembly --------
    private static void consumeOrdinanceAssembly(ServerLevel sl, BlockPos corePos, BlockPos headPos, BlockPos thrusterPos, net.minecraft.world.level.block.state.BlockState coreState) {
        // The core's block entity is saved before any block changes, because replacing the core
        // discards it.
        net.minecraft.nbt.CompoundTag oldBeTag = null;
        BlockEntity oldBe = sl.m_7702_(corePos);
        if (oldBe != null) oldBeTag = oldBe.m_187480_();

        // Remove head & thruster
        sl.m_7731_(headPos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        sl.m_7731_(thrusterPos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);

        // Convert core to controller
        net.minecraft.world.level.block.Block newBlock = ForgeRegistries.BLOCKS.getValue(ORDINANCE_CONTROLLER_ID);
        if (newBlock == null) {
            // fallback: remove core block if controller missing (should not happen normally)
            sl.m_7731_(corePos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            return;
        }
        // The controller starts from its default state, and each property it shares with the core
        // is copied over; a property that fails to copy keeps its default.
        net.minecraft.world.level.block.state.BlockState newState = newBlock.m_49966_();

        // copy common properties
        for (Map.Entry<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> e : coreState.m_61148_().entrySet()) {
            net.minecraft.world.level.block.state.properties.Property<?> p = e.getKey();
            if (newState.m_61138_(p)) {
                try {
                    newState = copyProperty(newState, p, e.getValue());
                } catch (Throwable ignored) {}
            }
        }
        sl.m_7731_(corePos, newState, 3);

        // The saved data is loaded into the controller's new block entity, so values such as the
        // cooldown tick and Trigger survive the conversion.
        if (oldBeTag != null) {
            BlockEntity newBe = sl.m_7702_(corePos);
            if (newBe != null) {
                try { newBe.m_142466_(oldBeTag); newBe.m_6596_(); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Removes the warhead, the rear block and the core itself, leaving nothing at the launcher
     * position.
     */
    private static void consumeNativeClusterAssembly(ServerLevel sl, BlockPos corePos, BlockPos headPos, BlockPos rearPos) {
        sl.m_7731_(headPos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        sl.m_7731_(rearPos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        sl.m_7731_(corePos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Raw types let a property and value read from a wildcard map be applied without a matching
     * generic type.
     */
    @SuppressWarnings("unchecked")
    private static net.minecraft.world.level.block.state.BlockState copyProperty(
            net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.block.state.properties.Property property,
            Comparable value) {
        return (net.minecraft.world.level.block.state.BlockState) state.m_61124_(property, value);
    }

    // Block, item & sound ids
    private static final ResourceLocation ORDINANCE_THRUSTER_ID = new ResourceLocation("crusty_chunks", "ordinance_thruster");
    /**
     * Static finals initialise with the class, so the methods above can use these ids even though
     * they are declared last.
     */
    private static final ResourceLocation ORDINANCE_FINS_ID = new ResourceLocation("crusty_chunks", "ordinance_fins");
    private static final ResourceLocation ORDINANCE_CONTROLLER_ID = new ResourceLocation("crusty_chunks", "ordinance_controller");
    private static final ResourceLocation HEAVY_LAUNCH_SOUND_ID = new ResourceLocation("crusty_chunks", "heavylaunch");
    private static final ResourceLocation AIMER_ID = new ResourceLocation("crusty_chunks", "aimer");
    /**
     * Speed passed to the heavy-strike rocket's shoot call along its unit launch direction.
     */
    private static final float INITIAL_SHOOT_SPEED = 1.6F;
}
