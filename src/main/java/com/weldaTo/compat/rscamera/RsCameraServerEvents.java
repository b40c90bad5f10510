package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the mod's event bus; every handler below acts only on ServerPlayer, so it never
 * runs for client-side players.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics")
public class RsCameraServerEvents {

    // Fixed distance for camera disconnect (100 blocks, squared).
    private static final double MAX_CAMERA_DISTANCE_SQR = 100.0 * 100.0;

    // Centralized "stop viewing" that also clears the laser designation and weapon aim on the server first.
    private static void stopViewingAndResetAim(ServerPlayer sp, boolean notifyClient) {
        if (sp == null) return;

        // The designation and aim resets read the entry, so they must run before the view state is
        // cleared below.
        RsCameraViewState.Entry entry = RsCameraViewState.get(sp);
        if (entry != null) {
            // Forcibly lose any SOFLAM designation for this player's camera
            try {
                // Each reset is wrapped separately so a failure in one never blocks the other or
                // the final state clear.
                LaserDesignationServerEvents.forceCameraDesignationLost(sp, true);
            } catch (Throwable ignored) {}

            // Neutral weapon aim at the camera block position
            try {
                ServerLevel lvl = sp.f_8924_.m_129880_(entry.cameraDim());
                if (lvl != null) {
                    RsCameraWeaponAimBridge.applyNeutral(lvl, entry.cameraPos());
                }
            } catch (Throwable ignored) {}
        }

        // Clear camera viewing state and per-camera aim orientation
        if (notifyClient) RsCameraViewState.stopViewing(sp);
        else RsCameraViewState.stopViewingSilently(sp);
        // Runs even when no entry existed, so stale aim orientation is dropped either way.
        RsCameraAimState.clear(sp.m_20148_());
    }

    // Clears any leftover no-dismount grace for the player.
    private static void clearLegacyNoDismount(ServerPlayer sp) {
        if (sp == null) return;
        RsCameraViewState.clearNoDismountGrace(sp);
    }

    // Returns true if our camera is no longer available (missing level/chunk/block/entity).
    // DO NOT check yaw/pitch here.
    private static boolean shouldStopViewingBecauseCameraIsUnavailable(ServerPlayer sp, RsCameraViewState.Entry entry) {
        // A null player or entry counts as unavailable, so the caller ends viewing.
        if (sp == null || entry == null) return true;

        ServerLevel camLevel = sp.f_8924_.m_129880_(entry.cameraDim());
        if (camLevel == null) return true;

        if (!camLevel.m_46749_(entry.cameraPos())) return true;

        try {
            if (!(camLevel.m_8055_(entry.cameraPos()).m_60734_() instanceof RsCameraBlock)) return true;
        } catch (Throwable ignored) {
            return true;
        }

        try {
            Entity camEnt = camLevel.m_6815_(entry.cameraEntityId());
            if (!(camEnt instanceof RsRemoteCameraEntity)) return true;
            if (camEnt.m_213877_() || !camEnt.m_6084_()) return true;
        } catch (Throwable ignored) {
            return true;
        }

        return false;
    }

    private static boolean shouldDisconnectBecauseTooFar(ServerPlayer sp, RsCameraViewState.Entry entry) {
        // Unlike the other checks, missing data here means "not too far", so a missing level never
        // produces the DISCONNECTED! message.
        if (sp == null || entry == null) return false;

        ServerLevel camLevel = sp.f_8924_.m_129880_(entry.cameraDim());
        if (camLevel == null) return false;

        // Compare only within the same dimension as the camera.
        if (!sp.m_9236_().m_46472_().equals(entry.cameraDim())) return false;

        try {
            Entity camEnt = camLevel.m_6815_(entry.cameraEntityId());
            if (camEnt != null) {
                // Both sides are squared, so no square root is needed: 100 blocks away gives
                // 10000, which is not over the limit; 101 blocks gives 10201.
                return sp.m_20280_(camEnt) > MAX_CAMERA_DISTANCE_SQR;
            }
        } catch (Throwable ignored) {}

        // If the camera entity can't be found, fall back to the centre of the camera block (+0.5
        // on each axis).
        try {
            return sp.m_20275_(
                    entry.cameraPos().m_123341_() + 0.5,
                    entry.cameraPos().m_123342_() + 0.5,
                    entry.cameraPos().m_123343_() + 0.5
            ) > MAX_CAMERA_DISTANCE_SQR;
        } catch (Throwable ignored) {}

        return false;
    }

    // Returns true when the required camera-control card has been removed from the player's
    // inventory while viewing. That must immediately restore all controls.
    private static boolean shouldStopViewingBecauseCardWasLost(ServerPlayer sp, RsCameraViewState.Entry entry) {
        if (sp == null || entry == null) return true;

        int currentCount = RsCameraViewState.countCameraControlCards(sp);
        // At least one card is always required, even if the recorded start count was 0; starting
        // with 3 cards and dropping to 2 also stops viewing.
        return currentCount < Math.max(1, entry.initialCameraControlCardCount());
    }

    private static boolean shouldStopViewingBecauseSeatIsUnavailable(ServerPlayer sp, RsCameraViewState.Entry entry) {
        if (sp == null || entry == null) return true;

        try {
            Entity vehicle = sp.m_9236_().m_6815_(entry.vehicleId());
            // A lookup failure counts as a lost seat, which ends viewing.
            return vehicle == null || vehicle.m_213877_() || !vehicle.m_6084_();
        } catch (Throwable ignored) {
            return true;
        }
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent e) {
        if (!(e.getEntityMounting() instanceof ServerPlayer sp)) return;
        // Only dismounts are cancelled; mounting is never blocked.
        if (!e.isDismounting()) return; // ignore mount actions
        if (RsCameraViewState.isViewing(sp)) {
            e.setCanceled(true); // cancel ONLY dismount while remotely viewing
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Checks run once per tick, after the player's tick has finished.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        // Always clear any legacy NoDismount grace/tags (safety)
        clearLegacyNoDismount(sp);

        if (!RsCameraViewState.isViewing(sp)) return;

        RsCameraViewState.Entry entry = RsCameraViewState.get(sp);
        if (entry == null) return;

        // Stop viewing immediately if player died, is being removed, or is otherwise invalid.
        if (sp.m_21224_() || sp.m_213877_() || !sp.m_6084_()) {
            stopViewingAndResetAim(sp, true);
            return;
        }

        if (shouldStopViewingBecauseCardWasLost(sp, entry)) {
            stopViewingAndResetAim(sp, true);
            return;
        }

        // Keep the player seated in the seat entity while viewing the camera.
        if (shouldStopViewingBecauseSeatIsUnavailable(sp, entry)) {
            stopViewingAndResetAim(sp, true);
            return;
        }

        Entity vehicle = sp.m_9236_().m_6815_(entry.vehicleId());
        // A player left outside any vehicle is put back on the recorded seat.
        if (vehicle != null && sp.m_20202_() == null) {
            sp.m_7998_(vehicle, true);
        }

        // Fixed-distance disconnect.
        if (shouldDisconnectBecauseTooFar(sp, entry)) {
            // Forcibly lose any SOFLAM designation for this player's camera.
            try {
                LaserDesignationServerEvents.forceCameraDesignationLost(sp, true);
            } catch (Throwable ignored) {}
            // Neutral weapon aim at the camera block position.
            try {
                // Done inline rather than through stopViewingAndResetAim, which has no way to pass
                // the disconnect flag.
                ServerLevel lvl = sp.f_8924_.m_129880_(entry.cameraDim());
                if (lvl != null) {
                    RsCameraWeaponAimBridge.applyNeutral(lvl, entry.cameraPos());
                }
            } catch (Throwable ignored) {}
            RsCameraAimState.clear(sp.m_20148_());
            // Full stop so the client exits camera view and shows a DISCONNECTED! message.
            RsCameraViewState.stopViewing(sp, true);
            return;
        }

        if (shouldStopViewingBecauseCameraIsUnavailable(sp, entry)) {
            stopViewingAndResetAim(sp, true);
        }
    }

    @SubscribeEvent
    public static void onCameraBlockBreak(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;

        // Cheap block check first, so most block breaks return before scanning viewers.
        if (!(level.m_8055_(e.getPos()).m_60734_() instanceof RsCameraBlock)) return;

        // Several players may view the same camera; each one is stopped.
        for (Map.Entry<UUID, RsCameraViewState.Entry> me : RsCameraViewState.getViewingEntries()) {
            RsCameraViewState.Entry entry = me.getValue();
            if (entry == null) continue;
            if (!entry.cameraDim().equals(level.m_46472_())) continue;
            if (!entry.cameraPos().equals(e.getPos())) continue;

            // Viewers who are not online are skipped.
            ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(me.getKey());
            if (sp != null) {
                stopViewingAndResetAim(sp, true);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        stopViewingAndResetAim(sp, true);
        clearLegacyNoDismount(sp);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Clone, respawn and dimension change each end viewing, since the old seat and camera
        // links no longer apply to the new player state.
        stopViewingAndResetAim(sp, true);
        clearLegacyNoDismount(sp);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        stopViewingAndResetAim(sp, true);
        clearLegacyNoDismount(sp);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Clear per-camera aim orientation at login.
        RsCameraAimState.clear(sp.m_20148_());
        clearLegacyNoDismount(sp);
        // Passes false, so no DISCONNECTED! message is shown at login.
        RsCameraViewState.stopViewing(sp, false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Passes false, so the stop is silent for a client that is leaving.
        stopViewingAndResetAim(sp, false);
        clearLegacyNoDismount(sp);
    }

    @SubscribeEvent
    public static void onDimChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        stopViewingAndResetAim(sp, true);
        clearLegacyNoDismount(sp);
    }
}
