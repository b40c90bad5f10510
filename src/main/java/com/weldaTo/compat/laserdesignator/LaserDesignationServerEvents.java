/*
 * Tracks laser designation on the server for players using a designator scope item or a camera
 * block entity with a designator upgrade, publishing results to LaserDesignationService and to
 * clients via status, marker, warning and friendly-paint packets. onPlayerTick drives it, routing
 * each player's END tick to one path: scope cooldown, handheld glare and SOFLAM point, camera
 * point designation, or teardown. Per-player state lives in static concurrent maps keyed by UUID,
 * and the clear helpers remove the entry, clear the service record and notify the client together.
 * Targets come from block raycasts that include Valkyrien Skies ships, with grace counters
 * tolerating short misses.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.ModEntities;
import com.weldaTo.ModItems;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.rscamera.RsCameraAimState;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraDesignationModeS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraDesignationPointS2CPacket;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.core.internal.world.VsiServerShipWorld;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;
import org.valkyrienskies.mod.common.world.RaycastUtilsKt;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LaserDesignationServerEvents {
    /**
     * Progress a lock must reach. Each scan that sees the target adds SCAN_INTERVAL_TICKS, so 100
     * / 2 gives 50 successful scans. It is also sent as the total in every status packet and as
     * the progress of a held point.
     */
    public static final int LOCK_TICKS = 100; // 5 seconds
    /**
     * Applied to the scope through m_41524_ and added to the tick for camera cooldowns.
     * estimateCooldownTicks scales it by the remaining fraction, so 0.25 left gives ceil(80) = 80
     * ticks.
     */
    public static final int COOLDOWN_TICKS = 320; // 16 seconds
    public static final int DESIGNATION_TTL_TICKS = 12; // 0.6 seconds.

    /**
     * Minimum tick gap between lock scans and between SOFLAM point scans. It is also the progress
     * added per scan that sees the target.
     */
    private static final int SCAN_INTERVAL_TICKS = 2;
    /**
     * Camera point scans run at most every 4 ticks; in between, the handler only resends the
     * stored status and point.
     */
    private static final int CAMERA_POINT_SCAN_INTERVAL_TICKS = 4;
    /**
     * An ANCHOR point reuses its last line-of-sight result for 8 ticks, so with scans every 4
     * ticks the ray is recast on every second scan.
     */
    private static final int POINT_LOS_RECHECK_TICKS = 8;
    /**
     * Throttle for status packets and for the friendly-paint snapshot, tested either as now % 5 or
     * as a gap since the last send.
     */
    private static final int STATUS_SEND_INTERVAL_TICKS = 5;
    /**
     * Minimum gap between pilot warning packets for one lock or point.
     */
    private static final int PILOT_WARNING_SEND_INTERVAL_TICKS = 5;
    /**
     * Display duration carried by the lost warning sent to pilots of a target group.
     */
    private static final int LOST_DISPLAY_TICKS = 45;
    /**
     * How long, in ticks since the target was last really seen, a lock may coast on sticky reuse
     * or a SOFLAM point may survive misses before it is dropped.
     */
    private static final int MISS_GRACE_TICKS = 10;
    /**
     * Length of every designation raycast and the upper clamp of the follow scan range.
     */
    private static final double MAX_RANGE = 1800.0D;
    /**
     * Hits or points closer than this to the eye are rejected. It is also the starting distance in
     * rayAabbDistance.
     */
    private static final double START_OFFSET = 6.0D;

    // VS targets are OBBs, not pure rays. Keep a small miss tolerance so a target
    // does not lose lock when the optical center / camera ray is slightly off.
    private static final double MIN_AIM_MARGIN = 0.75D;
    /**
     * Upper limit of the per-distance miss tolerance. With 0.75 + 0.006 per block, the cap is
     * reached at about 417 blocks.
     */
    private static final double MAX_AIM_MARGIN = 3.25D;
    /**
     * Growth of the aim margin per block of distance, so at 100 blocks the margin is 0.75 + 0.6 =
     * 1.35.
     */
    private static final double AIM_MARGIN_PER_BLOCK = 0.006D;
    /**
     * Extra padding added to the aim margin when sizing the box around the whole ray in
     * resolveConeTarget.
     */
    private static final double BROAD_SEARCH_EXTRA = 6.0D;
    /**
     * A line-of-sight hit within this distance of the target counts as reaching it. It is also the
     * step taken past an own-ship hit before the next clip pass.
     */
    private static final double LOS_TARGET_EPSILON = 0.65D;
    /**
     * How far short of the target a hit on the target's own ship may land and still count as seen.
     */
    private static final double SIGHTLINE_TARGET_HIT_ALLOWANCE = 4.25D;
    /**
     * Margin around the target box used when deciding whether a sight-line block point lies on the
     * target.
     */
    private static final double SIGHTLINE_TARGET_AABB_MARGIN = 1.0D;
    /**
     * Expansion of the hit ship's world box when gathering touching ships into one target group.
     */
    private static final double TARGET_GROUP_AABB_MARGIN = 6.0D;
    /**
     * Ring angles for the fallback rays around the center ray. At 1000 blocks they offset the ray
     * by about 0.87, 1.75 and 2.62 blocks.
     */
    private static final double RANGE_AID_INNER_DEGREES = 0.05D;
    private static final double RANGE_AID_MID_DEGREES = 0.10D;
    private static final double RANGE_AID_OUTER_DEGREES = 0.15D;
    /**
     * Maximum clip passes in one line-of-sight walk; each own-ship hit uses one pass.
     */
    private static final int MAX_IGNORED_LOS_HITS = 8;


    private static final boolean EXPERIMENTAL_CAMERA_POINT_DESIGNATION = true;
    /**
     * An ANCHOR point skips the reticle test for its first 40 ticks after confirmation.
     */
    private static final int POINT_ANCHOR_STARTUP_GRACE_TICKS = 40;
    /**
     * The anchor point is dropped on the sixth consecutive scan with the point outside the 8
     * degree reticle.
     */
    private static final int POINT_ANCHOR_RETICLE_MISS_GRACE_SCANS = 5;
    /**
     * The anchor point is dropped on the third consecutive failed line-of-sight check.
     */
    private static final int POINT_ANCHOR_LOS_MISS_GRACE_CHECKS = 2;
    /**
     * Half-angle of the reticle cone an ANCHOR point must stay inside.
     */
    private static final double POINT_RETICLE_HOLD_DEGREES = 8.0D;
    /**
     * Half-size of the box searched around a FOLLOW hit for a nearby ship, used both by the
     * group-first lookup and by the general nearby lookup.
     */
    private static final double FOLLOW_VEHICLE_NEAR_RADIUS = 10.0D;
    /**
     * followScanRange adds this to the previous target distance, clamped between
     * FOLLOW_MIN_SCAN_RANGE and MAX_RANGE. A target last seen at 300 blocks gives a 428 block
     * scan; one at 20 gives 148.
     */
    private static final double FOLLOW_RANGE_GRACE = 128.0D;
    private static final double FOLLOW_MIN_SCAN_RANGE = 96.0D;
    /**
     * Half-angle within which SLAVE mode may pick a friendly infantry paint.
     */
    private static final double SLAVE_SELECT_DEGREES = 2.25D;
    /**
     * Half-angle a SOFLAM point must stay inside. It is tighter than the anchor reticle, so at 100
     * blocks the point may sit only about 2.6 blocks off the aim line.
     */
    private static final double SOFLAM_RETICLE_HOLD_DEGREES = 1.5D;

    /**
     * Handheld or camera lock state per player. An entry can exist without a target just to own
     * the glare marker while the scope is in use.
     */
    private static final Map<UUID, LockState> STATES = new ConcurrentHashMap<>();
    /**
     * Players in camera designation mode. Membership makes onPlayerTick hand the tick to
     * handleExperimentalCameraDesignationTick.
     */
    private static final Set<UUID> CAMERA_DESIGNATION_MODE = ConcurrentHashMap.newKeySet();
    /**
     * Tick at which each player's camera cooldown ends. Entries are removed lazily when read at or
     * after that tick.
     */
    private static final Map<UUID, Long> CAMERA_COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /**
     * Chosen camera point mode per player, ANCHOR when absent. It is kept across mode toggles and
     * removed only at logout.
     */
    private static final Map<UUID, CameraPointMode> CAMERA_POINT_MODES = new ConcurrentHashMap<>();
    /**
     * Active confirmed camera point per player; its presence means a point is being held.
     */
    private static final Map<UUID, PointLockState> POINT_STATES = new ConcurrentHashMap<>();
    /**
     * Active SOFLAM painted point per player; its presence makes the scope path run
     * handleSoflamPointTick.
     */
    private static final Map<UUID, SoflamPointState> SOFLAM_POINT_STATES = new ConcurrentHashMap<>();
    /**
     * Per-dimension snapshot of loaded ships, rebuilt at most once per tick value of that level.
     */
    private static final Map<ResourceKey<Level>, LoadedShipCache> LOADED_SHIP_CACHE = new ConcurrentHashMap<>();
    /**
     * Tick of the last prune. onPlayerTick fires for every player, and this keeps the prune to one
     * call per tick value.
     */
    private static long lastDesignationPruneTick = Long.MIN_VALUE;

    private LaserDesignationServerEvents() {
    }

    /**
     * Handles each player's tick. The branches run in a fixed order and each returns: scope on
     * cooldown, scope in use, camera designation mode, then teardown of any leftover lock. The
     * lock-building steps further down run only when a DesignationSource has been assigned. They
     * then update the target, progress, service record, glare marker, pilot warnings and status.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on a ServerPlayer in a ServerLevel is handled, so each player is
        // processed once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();
        // The service is pruned once per tick value, before any path records new designations.
        if (lastDesignationPruneTick != now) {
            LaserDesignationService.prune(now);
            lastDesignationPruneTick = now;
        }

        // The friendly-paint snapshot goes out every fifth tick, whichever path is taken below.
        if ((now % STATUS_SEND_INTERVAL_TICKS) == 0L) {
            syncFriendlyPaints(player, now);
        }

        boolean holdingScope = isHoldingScope(player);
        boolean usingScope = isUsingScope(player);
        DesignationSource source = null;

        // Letting go of the scope ends a painted SOFLAM point with cooldown and the lost notice.
        if (!usingScope && SOFLAM_POINT_STATES.containsKey(player.m_20148_())) {
            clearSoflamPointState(player, true, true);
        }

        // While the scope is cooling down and m_7500_() is false, no designation is made. The
        // glare marker is still kept if the scope is in use, status 5 reports the remaining ticks,
        // and a released scope drops its state silently.
        if (!player.m_7500_()
                && holdingScope
                && player.m_36335_().m_41519_(ModItems.LASER_DESIGNATOR_SCOPE.get())) {
            if (usingScope) {
                LockState glareState = STATES.computeIfAbsent(player.m_20148_(), ignored -> new LockState());
                glareState.sourceType = SourceType.HANDHELD;
                updateGlareMarker(level, player, glareState);
            }
            int remaining = estimateCooldownTicks(player);
            if ((now % STATUS_SEND_INTERVAL_TICKS) == 0L) {
                sendStatus(player, 5, 0, remaining, "");
            }
            if (!usingScope) {
                removeState(player, false, false);
            }
            return;
        }

        // Using the scope off cooldown: an existing lock with a target is dropped silently, then a
        // target-less state is kept only to own the glare marker.
        if (usingScope) {
            LockState glareState = STATES.get(player.m_20148_());
            if (glareState != null && glareState.hasTarget()) {
                removeState(player, false, false);
            }
            glareState = STATES.computeIfAbsent(player.m_20148_(), ignored -> new LockState());
            glareState.sourceType = SourceType.HANDHELD;
            updateGlareMarker(level, player, glareState);
            // A painted SOFLAM point takes over status reporting; without one, status 0 is sent
            // every fifth tick.
            if (SOFLAM_POINT_STATES.containsKey(player.m_20148_())) {
                handleSoflamPointTick(player, level, now);
            } else if ((now % STATUS_SEND_INTERVAL_TICKS) == 0L) {
                sendStatus(player, 0, 0, 0, "");
            }
            return;
        }

        // Camera mode handles the tick entirely, including cooldown and point upkeep.
        if (isCameraDesignationMode(player)) {
            handleExperimentalCameraDesignationTick(player, level, now);
            return;
        }

        // No designation source is assigned on this path, so any leftover lock is dropped.
        if (source == null) {
            // A lock that had a target is lost with cooldown and notice, and a target-less state
            // is removed quietly. With no state at all, a player holding the scope gets status 0
            // once every 20 ticks.
            LockState existing = STATES.get(player.m_20148_());
            if (existing != null && existing.hasTarget()) {
                removeState(player, true, true);
            } else if (existing != null) {
                removeState(player, false, false);
            } else if (holdingScope && (now % 20L) == 0L) {
                sendStatus(player, 0, 0, 0, "");
            }
            return;
        }

        // The remaining steps need a source. The state is created on first use with its -9999 tick
        // fields, so the first scan runs at once.
        LockState state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new LockState());

        // Scans are spaced SCAN_INTERVAL_TICKS apart. lastScanTick is set before the ray work, so
        // a failed scan still counts.
        if ((now - state.lastScanTick) < SCAN_INTERVAL_TICKS) {
            return;
        }
        state.lastScanTick = now;

        // resolveTargetShip casts the center ray and then the rings of offset rays, returning the
        // first ship hit that is not the source's own ship.
        TargetShip target = resolveTargetShip(source.level(), player, source.eye(), source.look(), source.ownShipId());
        boolean targetSeenThisScan = target != null;

        // Small misses should not instantly reset a building lock.
        // Keep the same ship for a short grace window while it stays in line of sight.
        if (target == null && state.hasTarget()
                && (now - state.lastSeenTick) <= MISS_GRACE_TICKS
                && canKeepStickyTarget(source.level(), player, source.eye(), source.ownShipId(), state)) {
            // The reused target carries the stored id, name, position and group, so the checks
            // below treat it as the same ship.
            target = new TargetShip(state.shipId, state.shipName, state.lastApproxWorldPosition, state.groupShipIds);
        }

        // With nothing to aim at, an existing lock is lost with cooldown; otherwise status 1 is
        // sent no more often than every 5 ticks.
        if (target == null) {
            if (state.hasTarget()) {
                removeState(player, true, true);
            } else if ((now - state.lastStatusSentTick) >= STATUS_SEND_INTERVAL_TICKS) {
                sendStatus(player, 1, 0, 0, "");
                state.lastStatusSentTick = now;
            }
            return;
        }

        // Seeing a ship outside the locked group, or switching between handheld and camera, loses
        // the lock instead of retargeting it, so progress cannot carry over to a new ship.
        if (state.hasTarget() && (state.sourceType != source.sourceType() || !state.matches(target))) {
            removeState(player, true, true);
            return;
        }

        // A fresh lock starts from zero progress with the new target's id, name and group.
        if (!state.hasTarget()) {
            state.shipId = target.shipId();
            state.shipName = target.shipName();
            state.groupShipIds = target.groupShipIds();
            state.sourceType = source.sourceType();
            state.progressTicks = 0;
            state.locked = false;
        }

        // Only a real sighting moves lastSeenTick, position and group, so sticky reuse cannot
        // extend itself past MISS_GRACE_TICKS.
        if (targetSeenThisScan) {
            state.lastSeenTick = now;
            state.lastApproxWorldPosition = target.approxWorldPosition();
            state.groupShipIds = mergeShipGroups(state.groupShipIds, target.groupShipIds());
        }

        if (targetSeenThisScan) {
            // Progress grows only on real sightings and is capped at LOCK_TICKS: 98 + 2 reaches
            // 100 and stays there on later scans.
            state.progressTicks = Math.min(LOCK_TICKS, state.progressTicks + SCAN_INTERVAL_TICKS);
        }
        // Once locked, the designation is re-recorded on every scan with the latest approximate
        // position, keeping it fresh in the service.
        if (state.progressTicks >= LOCK_TICKS) {
            state.locked = true;
            LaserDesignationService.record(new LaserDesignation(
                    source.level().m_46472_(),
                    state.shipId,
                    player.m_20148_(),
                    player.m_36316_().getName(),
                    source.eye(),
                    target.approxWorldPosition(),
                    now,
                    false,
                    source.frequencyHz(),
                    source.sourceType() == SourceType.HANDHELD
            ));
        }

        // The glare marker and pilot warnings run on every scan; the warnings have their own 5
        // tick throttle kept in the state.
        updateGlareMarker(source.level(), player, state);
        sendPilotWarnings(source.level(), player, state.groupShipIds, state.locked, state.shipName, now, state);

        // Status 3 reports a lock; status 2 reports a lock still building, along with its
        // progress.
        if ((now - state.lastStatusSentTick) >= STATUS_SEND_INTERVAL_TICKS) {
            sendStatus(
                    player,
                    state.locked ? 3 : 2,
                    state.progressTicks,
                    0,
                    state.shipName
            );
            if (state.locked && state.sourceType == SourceType.HANDHELD) {
                // Refresh the SOFLAM marker for this player's own scope.
                // State 0=off, 1=held point, 2=lost.
                sendSoflamMarker(player, 1, state.lastApproxWorldPosition);
            }
            state.lastStatusSentTick = now;
        }
    }

    /**
     * Removes every per-player record at logout. The mode set is emptied before removeState runs,
     * so removeState treats the state by its own source type rather than as camera mode, and no
     * cooldown is applied. clearByDesignator then drops any service records still tied to the
     * player.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CAMERA_DESIGNATION_MODE.remove(player.m_20148_());
            CAMERA_COOLDOWN_UNTIL.remove(player.m_20148_());
            CAMERA_POINT_MODES.remove(player.m_20148_());
            SOFLAM_POINT_STATES.remove(player.m_20148_());
            clearPointState(player, false, false);
            removeState(player, false, true);
            LaserDesignationService.clearByDesignator(player.m_20148_());
        }
    }

    /**
     * Ends whatever the player is designating. A SOFLAM point is cleared with its own lost notice,
     * and its glare-only lock state is dropped without a second notice; otherwise removeState runs
     * with notice and the requested cooldown.
     */
    public static void forceLost(ServerPlayer player, boolean applyCooldown) {
        boolean hadSoflamPoint = player != null && SOFLAM_POINT_STATES.containsKey(player.m_20148_());
        clearSoflamPointState(player, applyCooldown, true);
        if (hadSoflamPoint) {
            // A SOFLAM point also has a glare marker entity; drop it without sending the
            // normal handheld lock-lost status again.
            LockState glareState = STATES.remove(player.m_20148_());
            if (glareState != null) {
                discardGlareMarker(player.m_284548_(), glareState);
            }
            return;
        }
        removeState(player, applyCooldown, true);
    }

    /**
     * Enters or exits the camera-side designator mode.
     */
    public static void setCameraDesignationMode(ServerPlayer player, boolean enabled) {
        if (player == null) return;

        long now = player.m_284548_().m_46467_();
        UUID playerId = player.m_20148_();

        // Disabling clears the point and lock quietly, without cooldown, then tells the client
        // that the mode and point are off.
        if (!enabled) {
            CAMERA_DESIGNATION_MODE.remove(playerId);
            clearPointState(player, false, false);
            removeState(player, false, false);
            sendCameraMode(player, false, 0);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            sendStatus(player, 0, 0, 0, "");
            return;
        }

        // A camera cooldown refuses the mode and reports the remaining ticks, unless m_7500_() is
        // true.
        int cooldown = estimateCameraCooldownTicks(player, now);
        if (!player.m_7500_() && cooldown > 0) {
            CAMERA_DESIGNATION_MODE.remove(playerId);
            sendCameraMode(player, false, cooldown);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            sendStatus(player, 5, 0, cooldown, "");
            return;
        }

        // Without a reachable camera block entity carrying the designator upgrade, the mode cannot
        // start.
        DesignationSource source = cameraSource(player);
        if (source == null) {
            CAMERA_DESIGNATION_MODE.remove(playerId);
            sendCameraMode(player, false, 0);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            sendStatus(player, 0, 0, 0, "");
            return;
        }

        CAMERA_DESIGNATION_MODE.add(playerId);
        sendCameraMode(player, true, 0);
        // Camera point mode starts unlocked; a separate confirm places the point.
        sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
        // Status 1 is the same code sent when a source exists but finds no target.
        sendStatus(player, 1, 0, 0, "");
    }

    /**
     * Forces the camera-designator mode off and clears any camera lock or point.
     */
    public static void forceCameraDesignationLost(ServerPlayer player, boolean applyCooldown) {
        if (player == null) return;
        // When the mode is active or a lock state exists, removeState does the teardown, and it
        // also clears the point when camera mode is active. The point is cleared directly when
        // removeState was skipped or left a point behind, as happens with a handheld-type state
        // outside camera mode.
        boolean tearDown = isCameraDesignationMode(player) || STATES.containsKey(player.m_20148_());
        if (tearDown) {
            removeState(player, applyCooldown, true);
        }
        if (!tearDown || POINT_STATES.containsKey(player.m_20148_())) {
            clearPointState(player, applyCooldown, true);
        }
        // The mode is removed and the client is told the remaining cooldown, whichever branch ran.
        CAMERA_DESIGNATION_MODE.remove(player.m_20148_());
        sendCameraMode(player, false, estimateCameraCooldownTicks(player, player.m_284548_().m_46467_()));
        sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
    }

    /**
     * Smoke fired from a launcher on a ship breaks every lock and point designation
     * that touches that ship.
     */
    public static void smokeLauncherFired(Level world, BlockPos launcherPos) {
        if (!(world instanceof ServerLevel level) || launcherPos == null) return;

        // Long.MIN_VALUE is the file-wide marker for no ship, so a launcher not on a ship breaks
        // nothing.
        long smokeShipId = resolveShipIdAtBlock(level, launcherPos);
        if (smokeShipId == Long.MIN_VALUE) return;

        // Keys are copied because removeState and clearPointState remove entries during the loop.
        for (UUID designatorId : new ArrayList<>(STATES.keySet())) {
            LockState state = STATES.get(designatorId);
            if (state == null || !state.hasTarget()) continue;
            if (!state.containsShip(smokeShipId)) continue;
            // An online designator gets the full teardown with cooldown and notice; an offline one
            // only loses its map entry and service record.
            ServerPlayer designator = level.m_7654_().m_6846_().m_11259_(designatorId);
            if (designator != null) {
                removeState(designator, true, true);
            } else {
                STATES.remove(designatorId);
                LaserDesignationService.clear(level.m_46472_(), smokeShipId, designatorId);
            }
        }

        // Point states are matched by their id or group, so smoke from any ship in the group
        // breaks the point.
        for (UUID designatorId : new ArrayList<>(POINT_STATES.keySet())) {
            PointLockState state = POINT_STATES.get(designatorId);
            if (state == null || !state.containsShip(smokeShipId)) continue;
            ServerPlayer designator = level.m_7654_().m_6846_().m_11259_(designatorId);
            if (designator != null) {
                clearPointState(designator, true, true);
            } else {
                POINT_STATES.remove(designatorId);
                LaserDesignationService.clearByDesignator(designatorId);
            }
        }
    }

    /**
     * Reads the scope's remaining cooldown fraction through m_41521_ and scales it to ticks,
     * rounding up. Any exception reports the full COOLDOWN_TICKS.
     */
    public static int estimateCooldownTicks(ServerPlayer player) {
        try {
            float pct = player.m_36335_().m_41521_(ModItems.LASER_DESIGNATOR_SCOPE.get(), 0.0F);
            return Math.max(0, (int) Math.ceil(COOLDOWN_TICKS * pct));
        } catch (Throwable ignored) {
            return COOLDOWN_TICKS;
        }
    }

    /**
     * Returns 0 when m_7500_() is true or no cooldown is stored, and an expired entry is removed
     * on the read. Example: until = 1320 at now = 1200 gives 120.
     */
    private static int estimateCameraCooldownTicks(ServerPlayer player, long now) {
        if (player == null || player.m_7500_()) return 0;
        Long until = CAMERA_COOLDOWN_UNTIL.get(player.m_20148_());
        if (until == null) return 0;
        if (now >= until) {
            CAMERA_COOLDOWN_UNTIL.remove(player.m_20148_());
            return 0;
        }
        return (int) Math.max(0L, until - now);
    }

    /**
     * Cooldown is stored as an absolute tick, now + 320. Players for whom m_7500_() is true get
     * none.
     */
    private static void startCameraCooldown(ServerPlayer player) {
        if (player == null || player.m_7500_()) return;
        CAMERA_COOLDOWN_UNTIL.put(player.m_20148_(), player.m_284548_().m_46467_() + COOLDOWN_TICKS);
    }

    private static boolean isCameraDesignationMode(ServerPlayer player) {
        return player != null && CAMERA_DESIGNATION_MODE.contains(player.m_20148_());
    }

    private static void sendCameraMode(ServerPlayer player, boolean enabled, int cooldownTicks) {
        if (player == null) return;
        ModNetworking.sendToPlayer(player, new RsCameraDesignationModeS2CPacket(enabled, cooldownTicks));
    }

    /**
     * A null point is sent as Vec3.f_82478_ and a null mode as the ANCHOR label.
     */
    private static void sendCameraPointState(ServerPlayer player, CameraPointMode mode, boolean locked, Vec3 point) {
        if (player == null) return;
        Vec3 safePoint = point == null ? Vec3.f_82478_ : point;
        ModNetworking.sendToPlayer(player, new RsCameraDesignationPointS2CPacket(
                mode == null ? CameraPointMode.ANCHOR.label : mode.label,
                locked,
                safePoint.f_82479_, safePoint.f_82480_, safePoint.f_82481_
        ));
    }

    /**
     * Advances the point mode ANCHOR, FOLLOW, SLAVE, then back to ANCHOR. A held point is lost
     * with cooldown, since it was resolved under the old mode; with no point, the client just
     * learns the new mode.
     */
    public static void cycleCameraPointDesignationMode(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        CameraPointMode next = switch (pointMode(player)) {
            case ANCHOR -> CameraPointMode.FOLLOW;
            case FOLLOW -> CameraPointMode.SLAVE;
            case SLAVE -> CameraPointMode.ANCHOR;
        };
        CAMERA_POINT_MODES.put(id, next);
        PointLockState state = POINT_STATES.get(id);
        if (state != null) {
            loseCameraPointDesignation(player, true);
        } else {
            sendCameraPointState(player, next, false, Vec3.f_82478_);
            if (isCameraDesignationMode(player)) {
                sendStatus(player, 1, 0, 0, next.label);
            }
        }
    }

    /**
     * Toggles the camera point designation: clears an active point, otherwise tries to
     * place one at the camera's current aim using the selected point mode.
     */
    public static void confirmCameraPointDesignation(ServerPlayer player) {
        if (player == null || !isCameraDesignationMode(player)) return;
        UUID id = player.m_20148_();
        // A second confirm toggles the point off with cooldown. clearPointState has already sent
        // status 4, and the mode is re-added so the camera stays armed.
        if (POINT_STATES.containsKey(id)) {
            clearPointState(player, true, true);
            int cooldown = estimateCameraCooldownTicks(player, player.m_284548_().m_46467_());
            CAMERA_DESIGNATION_MODE.add(id);
            sendCameraMode(player, true, cooldown);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            return;
        }

        // A new point cannot be placed during camera cooldown; the mode stays armed and status 5
        // gives the remaining ticks.
        long now = player.m_284548_().m_46467_();
        int cooldown = estimateCameraCooldownTicks(player, now);
        if (!player.m_7500_() && cooldown > 0) {
            CAMERA_DESIGNATION_MODE.add(id);
            sendCameraMode(player, true, cooldown);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            sendStatus(player, 5, 0, cooldown, "");
            return;
        }

        DesignationSource source = cameraSource(player);
        if (source == null) {
            CAMERA_DESIGNATION_MODE.remove(id);
            sendCameraMode(player, false, 0);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            sendStatus(player, 0, 0, 0, "");
            return;
        }

        // SLAVE picks a friendly infantry paint; ANCHOR and FOLLOW raycast along the camera aim.
        CameraPointMode mode = pointMode(player);
        CameraPointTarget target = mode == CameraPointMode.SLAVE
                ? resolveSlaveTarget(source, player)
                : resolveCameraPointTarget(source, player, mode);
        if (target == null) {
            sendStatus(player, 1, 0, 0, mode.label);
            sendCameraPointState(player, mode, false, Vec3.f_82478_);
            return;
        }

        // All tick fields start at now, so the first scan comes CAMERA_POINT_SCAN_INTERVAL_TICKS
        // later and the anchor start-up grace counts from confirmation.
        PointLockState state = new PointLockState();
        state.mode = mode;
        state.dimension = source.level().m_46472_();
        state.shipId = target.shipId();
        state.groupShipIds = target.groupShipIds();
        state.shipName = target.shipName();
        state.targetPosition = target.targetPosition();
        state.createdTick = now;
        state.lastSeenTick = now;
        state.lastScanTick = now;
        state.lastLosCheckTick = now;
        state.lastLosGood = true;
        state.lastStatusSentTick = now;
        state.slaveDesignatorId = target.slaveDesignatorId();
        POINT_STATES.put(id, state);

        // A point is held from the first confirm: it is recorded at once and reported as status 3
        // with full progress, without the gradual lock build.
        recordPointDesignation(source, player, state, now);
        sendPointPilotWarnings(source.level(), player, state, now);
        sendStatus(player, 3, LOCK_TICKS, 0, state.shipName);
        sendCameraPointState(player, mode, true, state.targetPosition);
    }

    /**
     * Upkeep for an armed camera on each tick. It enforces cooldown, idles until a point is
     * confirmed, throttles scans to every 4 ticks, then refreshes the point by its mode and
     * records it. A failure to keep the point goes through loseCameraPointDesignation, which
     * applies cooldown but keeps the mode armed; losing the camera itself exits the mode.
     */
    private static void handleExperimentalCameraDesignationTick(ServerPlayer player, ServerLevel level, long now) {
        if (player == null || level == null) return;
        UUID id = player.m_20148_();

        // During cooldown, a held point is cleared silently without restarting the cooldown, and
        // the client is reminded each tick that the mode is on, with the remaining ticks.
        int cooldown = estimateCameraCooldownTicks(player, now);
        if (!player.m_7500_() && cooldown > 0) {
            if (POINT_STATES.containsKey(id)) {
                clearPointState(player, false, false);
            }
            CAMERA_DESIGNATION_MODE.add(id);
            sendCameraMode(player, true, cooldown);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            if ((now % STATUS_SEND_INTERVAL_TICKS) == 0L) {
                sendStatus(player, 5, 0, cooldown, "");
            }
            return;
        }

        PointLockState state = POINT_STATES.get(id);
        if (state == null) {
            // Camera mode is live, but no point has been confirmed yet.
            if ((now % STATUS_SEND_INTERVAL_TICKS) == 0L) {
                CameraPointMode mode = pointMode(player);
                sendStatus(player, 1, 0, 0, mode.label);
                sendCameraPointState(player, mode, false, Vec3.f_82478_);
            }
            return;
        }

        // Keep the beam/paint slightly sticky while still limiting expensive VS ray scans.
        if ((now - state.lastScanTick) < CAMERA_POINT_SCAN_INTERVAL_TICKS) {
            if ((now - state.lastStatusSentTick) >= STATUS_SEND_INTERVAL_TICKS) {
                sendStatus(player, 3, LOCK_TICKS, 0, state.shipName);
                sendCameraPointState(player, state.mode, true, state.targetPosition);
                state.lastStatusSentTick = now;
            }
            return;
        }
        state.lastScanTick = now;

        // The camera became unreachable: the point is lost with cooldown and the mode exits,
        // unlike the point-only losses below.
        DesignationSource source = cameraSource(player);
        if (source == null) {
            clearPointState(player, true, true);
            CAMERA_DESIGNATION_MODE.remove(id);
            int remaining = estimateCameraCooldownTicks(player, now);
            sendCameraMode(player, false, remaining);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
            return;
        }

        if (state.mode == CameraPointMode.SLAVE) {
            // SLAVE follows the selected friendly infantry paint on the same frequency.
            LaserDesignation shared = LaserDesignationService.getFreshInfantryPaint(
                    state.dimension, state.slaveDesignatorId, source.frequencyHz(), now);
            // The slave point ends when the chosen designator's paint is no longer fresh on this
            // camera's frequency.
            if (shared == null || shared.targetPosition() == null) {
                loseCameraPointDesignation(player, true);
                return;
            }
            state.targetPosition = shared.targetPosition();
            state.shipId = shared.targetShipId(); // may be MIN_VALUE / stationary block point
            // A blank or null designator name falls back to a generic label.
            state.shipName = (shared.designatorName() == null || shared.designatorName().isBlank())
                    ? "SLAVE TARGET" : "SLAVE " + shared.designatorName();
        } else if (state.mode == CameraPointMode.FOLLOW) {
            // Re-acquire the followed point on every scan.
            CameraPointTarget target = resolveCameraPointTarget(source, player, CameraPointMode.FOLLOW, state);
            // FOLLOW fails when neither the shortened ray nor the full-range ray hits anything.
            if (target == null) {
                loseCameraPointDesignation(player, true);
                return;
            }
            state.targetPosition = target.targetPosition();
            // A non-ship hit moves the point but keeps the last ship fields. A ship outside the
            // current group replaces the target, while a ship inside it only widens the group,
            // keeping the primary id and name stable.
            if (target.shipId() != Long.MIN_VALUE) {
                if (state.shipId == Long.MIN_VALUE || !state.containsAny(target.groupShipIds())) {
                    state.shipId = target.shipId();
                    state.shipName = target.shipName();
                    state.groupShipIds = target.groupShipIds();
                } else {
                    state.groupShipIds = mergeShipGroups(state.groupShipIds, target.groupShipIds());
                }
            }
        } else {
            // ANCHOR holds a fixed point; brief reticle drift or occlusion is tolerated by grace checks.
            if (!canMaintainAnchoredPoint(source, player, state, now)) {
                loseCameraPointDesignation(player, true);
                return;
            }
        }

        // lastSeenTick marks the last successful upkeep, and the service record is refreshed on
        // each scan that keeps the point.
        state.lastSeenTick = now;
        recordPointDesignation(source, player, state, now);
        sendPointPilotWarnings(source.level(), player, state, now);

        if ((now - state.lastStatusSentTick) >= STATUS_SEND_INTERVAL_TICKS) {
            sendStatus(player, 3, LOCK_TICKS, 0, state.shipName);
            sendCameraPointState(player, state.mode, true, state.targetPosition);
            state.lastStatusSentTick = now;
        }
    }

    /**
     * Ends only the point. It clears the point with notice and the requested cooldown, then
     * re-arms the mode and tells the client the current cooldown and an unlocked point.
     */
    private static void loseCameraPointDesignation(ServerPlayer player, boolean applyCooldown) {
        if (player == null) return;
        clearPointState(player, applyCooldown, true);
        // Losing the point does not exit camera mode; the mode stays armed.
        CAMERA_DESIGNATION_MODE.add(player.m_20148_());
        int cooldown = estimateCameraCooldownTicks(player, player.m_284548_().m_46467_());
        sendCameraMode(player, true, cooldown);
        sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
    }

    /**
     * Removes the point, clears its service record and warns pilots of its group when the group is
     * not empty. When a point was removed, cooldown starts if requested and status 4 is sent on
     * notice; when there was no point, status 0 is sent. Past the null check, the client is told
     * in every case that the point is unlocked.
     */
    private static void clearPointState(ServerPlayer player, boolean applyCooldown, boolean notifyLost) {
        if (player == null) return;
        PointLockState state = POINT_STATES.remove(player.m_20148_());
        if (state != null) {
            LaserDesignationService.clear(state.dimension, state.shipId, player.m_20148_());
            if (!state.groupShipIds.isEmpty()) {
                sendPilotLostWarnings(player.m_284548_(), player, state.groupShipIds, state.shipName);
            }
        }
        if (applyCooldown && state != null) {
            startCameraCooldown(player);
        }
        if (notifyLost && state != null) {
            int cooldown = estimateCameraCooldownTicks(player, player.m_284548_().m_46467_());
            sendStatus(player, 4, 100, cooldown, state.shipName);
        } else if (state == null) {
            sendStatus(player, 0, 0, 0, "");
        }
        sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
    }

    /**
     * Records ANCHOR and FOLLOW points under the camera's frequency with the last flag false,
     * unlike SOFLAM records. A non-ship point is recorded with shipId Long.MIN_VALUE.
     */
    private static void recordPointDesignation(DesignationSource source, ServerPlayer player, PointLockState state, long now) {
        if (source == null || player == null || state == null || state.targetPosition == null) return;
        if (state.mode == CameraPointMode.SLAVE) {
            // SLAVE only follows shared infantry paint and records nothing itself.
            return;
        }
        LaserDesignationService.record(new LaserDesignation(
                source.level().m_46472_(),
                state.shipId,
                player.m_20148_(),
                player.m_36316_().getName(),
                source.eye(),
                state.targetPosition,
                now,
                false,
                source.frequencyHz(),
                false
        ));
    }

    /**
     * SOFLAM point designation: paints the block under the scope's crosshair, or clears
     * the active point. A point on a VS ship is kept in ship-local coordinates so it
     * moves with the ship.
     */
    public static void confirmSoflamPointDesignation(ServerPlayer player) {
        // Only a player actively using the scope can paint or clear a point.
        if (player == null || !isUsingScope(player)) return;
        UUID id = player.m_20148_();
        if (SOFLAM_POINT_STATES.containsKey(id)) {
            // Already active: toggle it off.
            clearSoflamPointState(player, true, true);
            return;
        }
        // Clearing is allowed during cooldown, but a new point is refused while the scope cools
        // down, unless m_7500_() is true.
        if (!player.m_7500_() && player.m_36335_().m_41519_(ModItems.LASER_DESIGNATOR_SCOPE.get())) {
            return;
        }
        // resolveSoflamPointTarget returns null for a null source, so the single check below
        // covers both cases.
        DesignationSource source = handheldSource(player.m_284548_(), player);
        SoflamPointTarget target = resolveSoflamPointTarget(source, player);
        if (source == null || target == null) {
            sendStatus(player, 1, 0, 0, "");
            return;
        }

        long now = source.level().m_46467_();
        SoflamPointState state = new SoflamPointState();
        state.dimension = source.level().m_46472_();
        state.shipId = target.shipId();
        state.shipName = target.shipName();
        state.targetPosition = target.targetPosition();
        // Ship points also keep a ship-local copy, so later ticks can re-project the point as the
        // ship moves. A null conversion leaves the point fixed in the world.
        state.shipLocalPosition = target.shipId() == Long.MIN_VALUE ? null : worldToShipLocal(source.level(), target.shipId(), target.targetPosition());
        state.frequencyHz = source.frequencyHz();
        state.lastSeenTick = now;
        state.lastScanTick = now;
        state.lastStatusSentTick = now;
        SOFLAM_POINT_STATES.put(id, state);

        recordSoflamPoint(source, player, state, now);
        sendStatus(player, 3, LOCK_TICKS, 0, state.shipName);
        // Show the marker at the painted point (state 1 = held).
        sendSoflamMarker(player, 1, state.targetPosition);
    }

    /**
     * Keeps a painted point alive on a 2 tick scan. Any failure ends the point only once more than
     * MISS_GRACE_TICKS have passed since the last good scan: no usable look, a ship that cannot be
     * found, or the point off the 1.5 degree reticle or out of sight. A scan at lastSeenTick + 11
     * that still fails clears it with cooldown.
     */
    private static void handleSoflamPointTick(ServerPlayer player, ServerLevel level, long now) {
        SoflamPointState state = SOFLAM_POINT_STATES.get(player.m_20148_());
        if (state == null) return;
        if ((now - state.lastScanTick) < SCAN_INTERVAL_TICKS) return;
        state.lastScanTick = now;

        DesignationSource source = handheldSource(level, player);
        if (source == null) {
            if ((now - state.lastSeenTick) > MISS_GRACE_TICKS) {
                clearSoflamPointState(player, true, true);
            }
            return;
        }

        // A ship point is rebuilt from its ship-local copy on each scan, so the painted spot rides
        // with the ship.
        if (state.shipLocalPosition != null && state.shipId != Long.MIN_VALUE) {
            Vec3 movingTarget = shipLocalToWorld(level, state.shipId, state.shipLocalPosition);
            if (movingTarget == null) {
                if ((now - state.lastSeenTick) > MISS_GRACE_TICKS) {
                    clearSoflamPointState(player, true, true);
                }
                return;
            }
            state.targetPosition = movingTarget;
        }

        // The reticle test runs first and short-circuits the costlier line-of-sight raycast.
        boolean onReticle = isPointInsideReticle(source.eye(), source.look(), state.targetPosition, SOFLAM_RETICLE_HOLD_DEGREES);
        boolean visible = onReticle && hasLineOfSightToTarget(level, player, source.eye(), state.targetPosition, source.ownShipId(), state.shipId);
        if (!visible) {
            if ((now - state.lastSeenTick) > MISS_GRACE_TICKS) {
                clearSoflamPointState(player, true, true);
            }
            return;
        }

        // The frequency is read again from the stack handheldSource uses on each good scan, so a
        // change made while painting carries into the next record.
        state.frequencyHz = source.frequencyHz();
        state.lastSeenTick = now;
        recordSoflamPoint(source, player, state, now);
        if ((now - state.lastStatusSentTick) >= STATUS_SEND_INTERVAL_TICKS) {
            sendStatus(player, 3, LOCK_TICKS, 0, state.shipName);
            // state 1 = held point at the (ship-relative re-projected) world position.
            sendSoflamMarker(player, 1, state.targetPosition);
            state.lastStatusSentTick = now;
        }
    }

    /**
     * SOFLAM records carry the stored frequency and the last flag true, the same flag value the
     * handheld lock sets for HANDHELD sources.
     */
    private static void recordSoflamPoint(DesignationSource source, ServerPlayer player, SoflamPointState state, long now) {
        LaserDesignationService.record(new LaserDesignation(
                source.level().m_46472_(),
                state.shipId,
                player.m_20148_(),
                player.m_36316_().getName(),
                source.eye(),
                state.targetPosition,
                now,
                false,
                state.frequencyHz,
                true
        ));
    }

    /**
     * Removes the point and its service record. Cooldown goes on the scope item, not the camera
     * timer. With notice, status 4 reports COOLDOWN_TICKS (0 when m_7500_() is true) and the
     * marker switches to lost at the old point.
     */
    private static void clearSoflamPointState(ServerPlayer player, boolean applyCooldown, boolean notifyLost) {
        if (player == null) return;
        SoflamPointState state = SOFLAM_POINT_STATES.remove(player.m_20148_());
        if (state == null) return;
        LaserDesignationService.clear(state.dimension, state.shipId, player.m_20148_());
        if (applyCooldown && !player.m_7500_()) {
            player.m_36335_().m_41524_(ModItems.LASER_DESIGNATOR_SCOPE.get(), COOLDOWN_TICKS);
        }
        if (notifyLost) {
            sendStatus(player, 4, LOCK_TICKS,
                    player.m_7500_() ? 0 : COOLDOWN_TICKS, state.shipName);
            // state 2 = marker lost.
            sendSoflamMarker(player, 2, state.targetPosition);
        } else {
            // A silent teardown still hides the marker (state 0 = no marker).
            sendSoflamMarker(player, 0, Vec3.f_82478_);
        }
    }

    /**
     * Casts one MAX_RANGE ray from the eye, skipping the own ship; a miss or a hit within
     * START_OFFSET gives null. The name is the loaded ship's name, a generic ship label when the
     * id is known but not cached, or PAINTED POINT for terrain.
     */
    private static SoflamPointTarget resolveSoflamPointTarget(DesignationSource source, ServerPlayer player) {
        if (source == null || player == null) return null;
        Vec3 end = source.eye().m_82549_(source.look().m_82490_(MAX_RANGE));
        BlockHitResult hit = clipIncludingShips(source.level(), player, source.eye(), end, source.ownShipId());
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) return null;
        Vec3 point = hit.m_82450_();
        if (point.m_82554_(source.eye()) < START_OFFSET) return null;
        long shipId = resolveHitShipId(source.level(), hit, source.ownShipId());
        String name = shipId == Long.MIN_VALUE ? "PAINTED POINT" : "PAINTED VS VEHICLE";
        Ship hitShip = shipId == Long.MIN_VALUE ? null : findLoadedShip(source.level(), shipId);
        if (hitShip != null) {
            name = safeShipName(hitShip);
        }
        return new SoflamPointTarget(shipId, name, point);
    }

    /**
     * Picks, among fresh infantry paints on the source's frequency, the one nearest the aim line.
     * It must be another player's paint, at least START_OFFSET away, within 2.25 degrees and
     * visible. Line of sight is cast only for a paint that beats the current best: with paints at
     * 2.0 then 1.0 degrees both get a raycast, while a later one at 1.5 does not.
     */
    private static CameraPointTarget resolveSlaveTarget(DesignationSource source, ServerPlayer player) {
        if (source == null || player == null) return null;
        LaserDesignation best = null;
        double bestDegrees = Double.POSITIVE_INFINITY;
        long now = source.level().m_46467_();
        for (LaserDesignation designation : LaserDesignationService.getInfantryForFrequency(source.level().m_46472_(), source.frequencyHz(), now)) {
            if (designation == null || designation.targetPosition() == null) continue;
            if (player.m_20148_().equals(designation.designatorPlayer())) continue;
            Vec3 delta = designation.targetPosition().m_82546_(source.eye());
            if (delta.m_82556_() < START_OFFSET * START_OFFSET) continue;
            double degrees = Math.toDegrees(Math.acos(Mth.m_14008_(delta.m_82541_().m_82526_(source.look()), -1.0D, 1.0D)));
            if (degrees > SLAVE_SELECT_DEGREES || degrees >= bestDegrees) continue;
            if (!hasLineOfSightToTarget(source.level(), player, source.eye(), designation.targetPosition(), source.ownShipId(), designation.targetShipId())) continue;
            best = designation;
            bestDegrees = degrees;
        }
        if (best == null) return null;
        // The slave target carries an empty group, so sendPointPilotWarnings sends nothing for it.
        // It keeps the chosen designator's id for later refreshes.
        return new CameraPointTarget(best.targetShipId(), "SLAVE " + best.designatorName(), best.targetPosition(), Set.of(), best.designatorPlayer());
    }

    /**
     * Returns the followed designator's current paint, read at this player's camera frequency, or
     * null when no SLAVE point is held.
     */
    public static LaserDesignation getActiveSlaveDesignation(ServerPlayer player) {
        if (player == null) return null;
        PointLockState state = POINT_STATES.get(player.m_20148_());
        if (state == null || state.mode != CameraPointMode.SLAVE || state.slaveDesignatorId == null) return null;
        return LaserDesignationService.getFreshInfantryPaint(state.dimension, state.slaveDesignatorId, cameraFrequency(player), player.m_284548_().m_46467_());
    }

    /**
     * Tells this player's client about a launch only when the launched target's designator matches
     * the one this player is slaved to.
     */
    public static void notifySlaveLaunch(ServerPlayer player, LaserDesignation launchedTarget) {
        if (player == null || launchedTarget == null || launchedTarget.designatorPlayer() == null) return;
        LaserDesignation active = getActiveSlaveDesignation(player);
        if (active == null || !active.designatorPlayer().equals(launchedTarget.designatorPlayer())) return;
        ModNetworking.sendToPlayer(player, new FriendlyPaintLaunchS2CPacket(active.designatorPlayer()));
    }

    /**
     * Sends the camera viewer up to 16 paints from other players on the camera's frequency, plus
     * the designator currently slaved to (null outside SLAVE). Without a view entry nothing is
     * sent. A camera that is missing or lacks the upgrade sends an empty snapshot, so the client's
     * list is replaced by nothing.
     */
    private static void syncFriendlyPaints(ServerPlayer player, long now) {
        RsCameraViewState.Entry view = RsCameraViewState.get(player);
        if (view == null) return;
        ServerLevel cameraLevel = player.f_8924_.m_129880_(view.cameraDim());
        if (cameraLevel == null || !(cameraLevel.m_7702_(view.cameraPos()) instanceof RsCameraBlockEntity camera) || !camera.hasLaserDesignatorUpgrade()) {
            ModNetworking.sendToPlayer(player, new FriendlyPaintSnapshotS2CPacket(List.of(), null));
            return;
        }
        int freq = camera.getLaserFrequency();
        List<FriendlyPaintSnapshotS2CPacket.Paint> paints = new ArrayList<>();
        for (LaserDesignation designation : LaserDesignationService.getInfantryForFrequency(view.cameraDim(), freq, now)) {
            if (designation.designatorPlayer() == null || designation.targetPosition() == null) continue;
            // Skip the player's own paint.
            if (player.m_20148_().equals(designation.designatorPlayer())) continue;
            paints.add(new FriendlyPaintSnapshotS2CPacket.Paint(designation.designatorPlayer(), designation.targetPosition()));
            if (paints.size() >= 16) break;
        }
        PointLockState lock = POINT_STATES.get(player.m_20148_());
        UUID locked = lock == null || lock.mode != CameraPointMode.SLAVE ? null : lock.slaveDesignatorId;
        ModNetworking.sendToPlayer(player, new FriendlyPaintSnapshotS2CPacket(paints, locked));
    }

    /**
     * Frequency of the viewed camera, defaulting to 100 when there is no view entry or no camera
     * block entity.
     */
    private static int cameraFrequency(ServerPlayer player) {
        RsCameraViewState.Entry view = RsCameraViewState.get(player);
        if (view == null) return 100;
        ServerLevel level = player.f_8924_.m_129880_(view.cameraDim());
        if (level != null && level.m_7702_(view.cameraPos()) instanceof RsCameraBlockEntity camera) {
            return camera.getLaserFrequency();
        }
        return 100;
    }

    /**
     * Marker states used here: 0 hides the marker, 1 holds it at the point, and 2 marks it lost.
     */
    private static void sendSoflamMarker(ServerPlayer player, int state, Vec3 point) {
        Vec3 safe = point == null ? Vec3.f_82478_ : point;
        ModNetworking.sendToPlayer(player, new SoflamPaintMarkerS2CPacket(state, safe.f_82479_, safe.f_82480_, safe.f_82481_));
    }

    /**
     * Keeps an ANCHOR point alive while it stays roughly on the reticle and in line of
     * sight, with short grace counts for reticle drift and occlusion. The reticle test
     * only starts after a start-up grace period.
     */
    private static boolean canMaintainAnchoredPoint(DesignationSource source, ServerPlayer player, PointLockState state, long now) {
        if (source == null || player == null || state == null || state.targetPosition == null) return false;
        long ownShipId = source.ownShipId();

        // Past the start-up grace, each scan with the point inside the reticle resets the miss
        // count and each scan outside adds one. Inside the grace the count is held at zero.
        if ((now - state.createdTick) > POINT_ANCHOR_STARTUP_GRACE_TICKS) {
            if (isPointInsideReticle(source.eye(), source.look(), state.targetPosition)) {
                state.reticleMissScans = 0;
            } else {
                state.reticleMissScans++;
                if (state.reticleMissScans > POINT_ANCHOR_RETICLE_MISS_GRACE_SCANS) return false;
            }
        } else {
            state.reticleMissScans = 0;
        }

        // Between rechecks the last line-of-sight verdict stands; losMissChecks changes only when
        // a ray is actually cast.
        if ((now - state.lastLosCheckTick) < POINT_LOS_RECHECK_TICKS) {
            return state.losMissChecks <= POINT_ANCHOR_LOS_MISS_GRACE_CHECKS;
        }

        boolean clear = hasLineOfSightToTarget(source.level(), player, source.eye(), state.targetPosition, ownShipId, state.shipId);
        state.lastLosCheckTick = now;
        state.lastLosGood = clear;
        if (clear) {
            state.losMissChecks = 0;
            return true;
        }
        // With a grace of 2, a first and a second failed check keep the point, and the third drops
        // it.
        state.losMissChecks++;
        return state.losMissChecks <= POINT_ANCHOR_LOS_MISS_GRACE_CHECKS;
    }

    private static boolean isPointInsideReticle(Vec3 eye, Vec3 look, Vec3 point) {
        return isPointInsideReticle(eye, look, point, POINT_RETICLE_HOLD_DEGREES);
    }

    /**
     * Measures the angle between the aim and the direction to the point, using acos of the clamped
     * dot product. Points within START_OFFSET or a near-zero aim fail. A point 100 blocks ahead
     * and 10 to the side is about 5.7 degrees off: inside the 8 degree anchor cone but outside the
     * 1.5 degree SOFLAM cone.
     */
    private static boolean isPointInsideReticle(Vec3 eye, Vec3 look, Vec3 point, double maxDegrees) {
        if (eye == null || look == null || point == null || look.m_82556_() < 1.0e-6D) return false;
        Vec3 toPoint = point.m_82546_(eye);
        if (toPoint.m_82556_() < START_OFFSET * START_OFFSET) return false;
        double dot = Mth.m_14008_(toPoint.m_82541_().m_82526_(look.m_82541_()), -1.0D, 1.0D);
        double degrees = Math.toDegrees(Math.acos(dot));
        return degrees <= Math.max(0.0D, maxDegrees);
    }

    /**
     * With no usable previous target, or one within START_OFFSET, the full range is used.
     */
    private static double followScanRange(Vec3 eye, Vec3 previousTarget) {
        if (eye == null || previousTarget == null) return MAX_RANGE;
        double previousDistance = previousTarget.m_82554_(eye);
        if (!Double.isFinite(previousDistance) || previousDistance <= START_OFFSET) return MAX_RANGE;
        return clamp(previousDistance + FOLLOW_RANGE_GRACE, FOLLOW_MIN_SCAN_RANGE, MAX_RANGE);
    }

    private static CameraPointTarget resolveCameraPointTarget(DesignationSource source, ServerPlayer player, CameraPointMode mode) {
        return resolveCameraPointTarget(source, player, mode, null);
    }

    /**
     * Resolves an ANCHOR or FOLLOW point from one ray along the camera aim. FOLLOW with a previous
     * state first scans only to followScanRange and retries at full range on a miss. ANCHOR keeps
     * no ship, while FOLLOW attaches the hit to a ship group when one can be found.
     */
    private static CameraPointTarget resolveCameraPointTarget(DesignationSource source, ServerPlayer player, CameraPointMode mode, PointLockState previousState) {
        if (source == null || player == null) return null;
        if (source.look().m_82556_() < 1.0e-6D) return null;

        ServerLevel level = source.level();
        Vec3 eye = source.eye();
        Vec3 look = source.look().m_82541_();
        long ownShipId = source.ownShipId();

        double maxRange = mode == CameraPointMode.FOLLOW && previousState != null
                ? followScanRange(eye, previousState.targetPosition)
                : MAX_RANGE;
        Vec3 end = eye.m_82549_(look.m_82490_(maxRange));
        BlockHitResult hit = clipIncludingShips(level, player, eye, end, ownShipId);
        if ((hit == null || hit.m_6662_() == HitResult.Type.MISS) && maxRange < MAX_RANGE) {
            // The shortened follow scan missed; retry at full range.
            end = eye.m_82549_(look.m_82490_(MAX_RANGE));
            hit = clipIncludingShips(level, player, eye, end, ownShipId);
        }
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) return null;

        Vec3 hitLocation = hit.m_82450_();
        double distance = hitLocation.m_82554_(eye);
        // Hits closer than START_OFFSET or beyond MAX_RANGE give no point.
        if (distance < START_OFFSET || distance > MAX_RANGE) return null;

        long shipId = Long.MIN_VALUE;
        Set<Long> group = Set.of();
        String name = mode == CameraPointMode.ANCHOR ? "ANCHOR POINT" : "FOLLOW POINT";

        // FOLLOW looks for the ship in three steps: ships of the previous group near the hit, then
        // the ship managing the hit block, then any ship within FOLLOW_VEHICLE_NEAR_RADIUS.
        if (mode == CameraPointMode.FOLLOW) {
            shipId = resolveCachedFollowShipId(level, hitLocation, ownShipId, previousState);
            if (shipId == Long.MIN_VALUE) {
                shipId = resolveHitShipId(level, hit, ownShipId);
            }
            if (shipId == Long.MIN_VALUE) {
                shipId = resolveShipIdNearWorldPoint(level, hitLocation, ownShipId, FOLLOW_VEHICLE_NEAR_RADIUS);
            }
            if (shipId != Long.MIN_VALUE) {
                // A ship already in the followed group keeps the stored group and name. A new ship
                // gets a fresh group of touching ships, with the smallest id as its primary.
                if (previousState != null && previousState.containsShip(shipId) && !previousState.groupShipIds.isEmpty()) {
                    group = previousState.groupShipIds;
                    shipId = primaryShipId(group, shipId);
                    name = previousState.shipName == null || previousState.shipName.isBlank()
                            ? "FOLLOW VS VEHICLE"
                            : previousState.shipName;
                } else {
                    Ship ship = findLoadedShip(level, shipId);
                    group = buildTargetGroup(level, shipId, ship);
                    shipId = primaryShipId(group, shipId);
                    name = ship == null ? "FOLLOW VS VEHICLE" : "FOLLOW " + safeShipName(ship);
                }
            }
        }
        return new CameraPointTarget(shipId, name, hitLocation, group);
    }

    /**
     * Searches only ships of the previous group whose world box lies within
     * FOLLOW_VEHICLE_NEAR_RADIUS of the hit, and returns the one whose box is closest; a point
     * inside a box counts as distance 0. A nearer ship outside the group is not chosen here.
     */
    private static long resolveCachedFollowShipId(ServerLevel level, Vec3 point, long ownShipId, PointLockState previousState) {
        if (level == null || point == null || previousState == null || previousState.groupShipIds.isEmpty()) return Long.MIN_VALUE;
        double margin = FOLLOW_VEHICLE_NEAR_RADIUS;
        AABBdc searchBounds = new AABBd(
                point.f_82479_ - margin, point.f_82480_ - margin, point.f_82481_ - margin,
                point.f_82479_ + margin, point.f_82480_ + margin, point.f_82481_ + margin
        );
        long bestId = Long.MIN_VALUE;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Object rawShip : loadedShipsOrFallback(level, searchBounds)) {
            if (!(rawShip instanceof Ship ship)) continue;
            long id = safeShipId(ship);
            if (id == Long.MIN_VALUE || id == ownShipId || !previousState.containsShip(id)) continue;
            AABBdc aabb = safeWorldAabb(ship);
            if (aabb == null || !isInsideAabb(point, aabb, margin)) continue;
            Vec3 closest = clampToAabb(point, aabb);
            double distance = closest.m_82557_(point);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestId = id;
            }
        }
        return bestId;
    }

    private static CameraPointMode pointMode(ServerPlayer player) {
        if (player == null) return CameraPointMode.ANCHOR;
        return CAMERA_POINT_MODES.getOrDefault(player.m_20148_(), CameraPointMode.ANCHOR);
    }

    /**
     * Builds a handheld source from the player's eye and normalized look, the ship the player or
     * the vehicle is on, and the frequency read from the stack given by m_21211_(). A near-zero
     * look gives null.
     */
    private static DesignationSource handheldSource(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        if (look.m_82556_() < 1.0e-6D) return null;
        return new DesignationSource(SourceType.HANDHELD, level, eye, look.m_82541_(), resolveOwnShipId(player), LaserFrequency.get(player.m_21211_()));
    }

    /**
     * Builds a camera source only when the player's view entry points to a loaded position holding
     * a camera block entity with the designator upgrade. The eye is the camera's view origin, and
     * the look applies the player's stored yaw and pitch offsets. The own ship is the one managing
     * the camera block.
     */
    private static DesignationSource cameraSource(ServerPlayer player) {
        if (player == null) return null;
        RsCameraViewState.Entry entry = RsCameraViewState.get(player);
        if (entry == null) return null;
        ServerLevel level = player.f_8924_.m_129880_(entry.cameraDim());
        if (level == null || !level.m_46749_(entry.cameraPos())) return null;
        if (!(level.m_7702_(entry.cameraPos()) instanceof RsCameraBlockEntity cameraBe)) return null;
        if (!cameraBe.hasLaserDesignatorUpgrade()) return null;

        Vec3 eye = RsCameraWeaponAimBridge.resolveCameraViewOriginWorld(level, entry.cameraPos());
        float yawOffset = RsCameraAimState.getYaw(player.m_20148_());
        float pitchOffset = RsCameraAimState.getPitch(player.m_20148_());
        Vec3 look = RsCameraWeaponAimBridge.computeLookWorldFromCamera(level, entry.cameraPos(), yawOffset, pitchOffset);
        // If the aim bridge gives no usable direction, the camera entity's own rotation is used
        // instead.
        if (look == null || look.m_82556_() < 1.0e-6D) {
            Entity cameraEntity = level.m_6815_(entry.cameraEntityId());
            look = cameraEntityLookWorld(level, entry.cameraPos(), cameraEntity);
        }
        if (eye == null || look == null || look.m_82556_() < 1.0e-6D) return null;

        return new DesignationSource(SourceType.CAMERA, level, eye, look.m_82541_(), resolveShipIdAtBlock(level, entry.cameraPos()), cameraBe.getLaserFrequency());
    }

    /**
     * Turns the camera entity's rotation into a direction. When the entity is mounted to a ship,
     * the direction is transformed to world space, and any failure or degenerate result keeps the
     * untransformed one.
     */
    private static Vec3 cameraEntityLookWorld(ServerLevel level, BlockPos cameraPos, Entity cameraEntity) {
        if (level == null || cameraPos == null || cameraEntity == null) return null;
        Vec3 look = Vec3.m_82498_(cameraEntity.m_146909_(), cameraEntity.m_146908_());
        if (look == null || look.m_82556_() < 1.0e-6D) return null;

        try {
            if (ValkyrienSkiesHelper.getShipMountedToData(cameraEntity, null) == null) return look;
            Vec3 transformed = ValkyrienSkiesHelper.toWorldDirection(level, cameraPos, look);
            return transformed == null || !(transformed.m_82556_() > 1.0e-6D) ? look : transformed;
        } catch (Throwable ignored) {
            return look;
        }
    }

    /**
     * Tears down a lock state, and also the camera mode and point when camera mode is active or
     * the state came from the camera. Cooldown applies only when a lock had a target, or when an
     * active camera mode is torn down even without one. With notice, the status ends as 4 after a
     * lock or an active camera; it is 0 when nothing was locked.
     */
    private static void removeState(ServerPlayer player, boolean applyCooldown, boolean notifyLost) {
        if (player == null) return;
        boolean cameraModeActive = isCameraDesignationMode(player);
        LockState state = STATES.remove(player.m_20148_());
        boolean hadLock = state != null && state.hasTarget();
        // With no state, the source type is inferred from camera mode.
        SourceType sourceType = state != null ? state.sourceType : (cameraModeActive ? SourceType.CAMERA : SourceType.HANDHELD);

        if (state != null && state.hasTarget()) {
            discardGlareMarker(player.m_284548_(), state);
            LaserDesignationService.clear(player.m_9236_().m_46472_(), state.shipId, player.m_20148_());
            sendPilotLostWarnings(player.m_284548_(), player, state.groupShipIds, state.shipName);
            if (state.sourceType == SourceType.HANDHELD) {
                // Hide the handheld marker: state 2 when the lock was lost, otherwise 0.
                sendSoflamMarker(player, notifyLost ? 2 : 0, state.lastApproxWorldPosition);
            }
        }

        // Marker-only glare entities are cleaned up without starting a cooldown.
        if (state != null && !hadLock) {
            discardGlareMarker(player.m_284548_(), state);
        }

        // Camera losses start the camera timer; handheld losses put the cooldown on the scope
        // item.
        if (applyCooldown && !player.m_7500_()) {
            if (hadLock || (sourceType == SourceType.CAMERA && cameraModeActive)) {
                if (sourceType == SourceType.CAMERA) {
                    startCameraCooldown(player);
                } else {
                    player.m_36335_().m_41524_(ModItems.LASER_DESIGNATOR_SCOPE.get(), COOLDOWN_TICKS);
                }
            }
        }

        // clearPointState runs here without notice. When no point existed, its status 0 goes out
        // first, so the status 4 below arrives last.
        if (sourceType == SourceType.CAMERA || cameraModeActive) {
            CAMERA_DESIGNATION_MODE.remove(player.m_20148_());
            clearPointState(player, applyCooldown, false);
            int cooldown = estimateCameraCooldownTicks(player, player.m_284548_().m_46467_());
            sendCameraMode(player, false, cooldown);
            sendCameraPointState(player, pointMode(player), false, Vec3.f_82478_);
        }

        if (notifyLost && (hadLock || (sourceType == SourceType.CAMERA && cameraModeActive))) {
            // Camera losses report the live camera cooldown; handheld losses report the full
            // COOLDOWN_TICKS. With no state, progress 0 and a blank name are sent.
            int cooldown = sourceType == SourceType.CAMERA ? estimateCameraCooldownTicks(player, player.m_284548_().m_46467_()) : COOLDOWN_TICKS;
            sendStatus(player, 4, state == null ? 0 : state.progressTicks, cooldown, state == null ? "" : state.shipName);
        } else if (!hadLock) {
            sendStatus(player, 0, 0, 0, "");
        }
    }

    /**
     * Codes sent in this file: 0 nothing active, 1 a source with no target, 2 a lock building, 3 a
     * lock or held point, 4 lost, 5 cooldown. Negative progress and cooldown are sent as 0, a null
     * name as empty, and LOCK_TICKS as the total.
     */
    private static void sendStatus(ServerPlayer player, int status, int progressTicks, int cooldownTicks, String shipName) {
        ModNetworking.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new LaserDesignationStatusS2CPacket(status, Math.max(0, progressTicks), LOCK_TICKS, Math.max(0, cooldownTicks), shipName == null ? "" : shipName)
        );
    }

    /**
     * The id is reset in finally, so even a failed lookup leaves the state without a marker, and
     * the next updateGlareMarker spawns a new one.
     */
    private static void discardGlareMarker(ServerLevel level, LockState state) {
        if (level == null || state == null || state.glareEntityId < 0) return;
        try {
            Entity existing = level.m_6815_(state.glareEntityId);
            if (existing instanceof LaserDesignatorGlareEntity) {
                existing.m_146870_();
            }
        } catch (Throwable ignored) {
        } finally {
            state.glareEntityId = -1;
        }
    }

    /**
     * Holding checks both stacks, from m_21205_() and m_21206_(); using also needs m_6117_() and
     * checks the stack from m_21211_().
     */
    private static boolean isHoldingScope(Player player) {
        return player != null && (isScope(player.m_21205_()) || isScope(player.m_21206_()));
    }

    private static boolean isUsingScope(Player player) {
        return player != null && player.m_6117_() && isScope(player.m_21211_());
    }

    private static boolean isScope(ItemStack stack) {
        return stack != null && stack.m_150930_(ModItems.LASER_DESIGNATOR_SCOPE.get());
    }

    /**
     * Rejects null inputs and a near-zero look, normalizes the look and searches the full
     * MAX_RANGE.
     */
    private static TargetShip resolveTargetShip(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, long ownShipId) {
        if (level == null || player == null || eye == null || look == null) return null;
        if (look.m_82556_() < 1.0e-6D) return null;
        look = look.m_82541_();
        double maxDistance = MAX_RANGE;
        return resolveVisibleSurfaceTarget(level, player, eye, look, maxDistance, ownShipId);
    }

    /**
     * Tries the exact aim ray first, then 20 rays in three rings: 4 at 0.05, 8 at 0.10 and 8 at
     * 0.15 degrees. It returns the first that hits a foreign ship, so an aim just off a ship's
     * edge still finds it, and inner rings win over outer ones.
     */
    private static TargetShip resolveVisibleSurfaceTarget(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double maxDistance, long ownShipId) {
        TargetShip center = resolveVisibleSurfaceTargetRay(level, player, eye, look, maxDistance, ownShipId);
        if (center != null) return center;

        // The helper up vector switches to the X axis when the look is nearly vertical, where a
        // Y-axis cross product would be close to zero.
        Vec3 upHint = Math.abs(look.f_82480_) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = look.m_82537_(upHint);
        if (right.m_82556_() < 1.0e-8D) return null;
        right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();

        double[] degrees = {RANGE_AID_INNER_DEGREES, RANGE_AID_MID_DEGREES, RANGE_AID_OUTER_DEGREES};
        int[] samples = {4, 8, 8};
        for (int ring = 0; ring < degrees.length; ring++) {
            double angle = Math.toRadians(degrees[ring]);
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            int count = samples[ring];
            for (int i = 0; i < count; i++) {
                // Samples are evenly spaced around each ring: 90 degrees apart for 4 samples, 45
                // for 8.
                double theta = (Math.PI * 2.0D * i) / count;
                Vec3 axis = right.m_82490_(Math.cos(theta)).m_82549_(up.m_82490_(Math.sin(theta)));
                // Tilts the look by the ring angle toward the sample axis: cos keeps the forward
                // part and sin adds the sideways part.
                Vec3 sampleLook = look.m_82490_(cos).m_82549_(axis.m_82490_(sin)).m_82541_();
                TargetShip target = resolveVisibleSurfaceTargetRay(level, player, eye, sampleLook, maxDistance, ownShipId);
                if (target != null) return target;
            }
        }
        return null;
    }

    /**
     * Checks one ray. The first block hit must be at least START_OFFSET away and belong to a ship
     * other than the source's own. The result reports the group's smallest id as the ship id and
     * the exact hit location as the position.
     */
    private static TargetShip resolveVisibleSurfaceTargetRay(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double maxDistance, long ownShipId) {
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        BlockHitResult hit = clipIncludingShips(level, player, eye, end, ownShipId);
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) return null;

        Vec3 hitLocation = hit.m_82450_();
        double distance = hitLocation.m_82554_(eye);
        if (distance < START_OFFSET || distance > maxDistance) return null;

        long hitShipId = resolveHitShipId(level, hit, ownShipId);
        if (hitShipId == Long.MIN_VALUE || hitShipId == ownShipId) return null;

        Ship hitShip = findLoadedShip(level, hitShipId);
        Set<Long> group = buildTargetGroup(level, hitShipId, hitShip);
        long primaryShipId = primaryShipId(group, hitShipId);
        String name = hitShip == null ? "VS Vehicle" : safeShipName(hitShip);
        return new TargetShip(primaryShipId, name, hitLocation, group);
    }

    /**
     * Scores every loaded ship in a box around the whole ray and keeps the lowest score, skipping
     * the source's own ship and any ship whose id cannot be read. For example, at 1800 blocks the
     * margin cap of 3.25 plus 6 pads the box by 9.25 blocks.
     */
    private static TargetShip resolveConeTarget(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double maxDistance, long ownShipId, SightLine sightLine) {
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        double searchRadius = aimMarginForDistance(maxDistance) + BROAD_SEARCH_EXTRA;
        AABBdc searchBounds = new AABBd(
                Math.min(eye.f_82479_, end.f_82479_) - searchRadius,
                Math.min(eye.f_82480_, end.f_82480_) - searchRadius,
                Math.min(eye.f_82481_, end.f_82481_) - searchRadius,
                Math.max(eye.f_82479_, end.f_82479_) + searchRadius,
                Math.max(eye.f_82480_, end.f_82480_) + searchRadius,
                Math.max(eye.f_82481_, end.f_82481_) + searchRadius
        );

        Iterable<?> ships = loadedShipsOrFallback(level, searchBounds);
        TargetCandidate best = null;
        for (Object rawShip : ships) {
            if (!(rawShip instanceof Ship ship)) continue;
            long id;
            try {
                id = ship.getId();
            } catch (Throwable ignored) {
                continue;
            }
            if (id == ownShipId) continue;

            TargetCandidate candidate = scoreShipTarget(level, player, ship, eye, look, maxDistance, ownShipId, sightLine);
            if (candidate == null) continue;
            // Lower score wins, and an equal score keeps the ship found first.
            if (best == null || candidate.score() < best.score()) {
                best = candidate;
            }
        }
        return best == null ? null : new TargetShip(best.shipId(), best.shipName(), best.approxWorldPosition());
    }

    /**
     * Prefers the VS query for ships intersecting the bounds. Non-finite bounds or a failed query
     * fall back to every loaded ship in the per-tick cache, and a level with no ship world gives
     * an empty list.
     */
    private static Iterable<?> loadedShipsOrFallback(ServerLevel level, AABBdc searchBounds) {
        if (level == null) return List.of();
        if (isFiniteAabb(searchBounds)) {
            try {
                return VSGameUtilsKt.getShipsIntersecting(level, searchBounds);
            } catch (Throwable ignored) {
            }
        }
        try {
            // Levels without a ship world fall through to an empty list.
            VsiServerShipWorld shipWorld = VSGameUtilsKt.getShipObjectWorld(level);
            if (shipWorld != null) {
                return loadedShipCache(level).ships();
            }
        } catch (Throwable ignored) {
            // No VS2 ship world on this level; empty fallback is intentional.
        }
        return List.of();
    }

    /**
     * A hit on a ship-managed block returns that ship. A hit on solid terrain outside the shipyard
     * counts as no ship; otherwise the nearest ship within 2 blocks of the hit point is taken.
     */
    private static long resolveHitShipId(ServerLevel level, BlockHitResult hit, long ownShipId) {
        if (level == null || hit == null || hit.m_6662_() == HitResult.Type.MISS) return Long.MIN_VALUE;
        BlockPos hitPos = hit.m_82425_();
        long direct = resolveShipIdAtBlock(level, hitPos);
        if (direct != Long.MIN_VALUE) return direct;

        /*
         * A hit that is in the shipyard, or is not solid world terrain, may still be a
         * ship surface; look for a loaded ship near the exact hit point.
         */
        boolean shipyardHit = isShipyardBlock(level, hitPos);
        if (!shipyardHit && isSolidWorldBlock(level, hitPos)) {
            return Long.MIN_VALUE;
        }

        return resolveShipIdNearWorldPoint(level, hit.m_82450_(), ownShipId);
    }

    private static long resolveShipIdNearWorldPoint(ServerLevel level, Vec3 point, long ownShipId) {
        return resolveShipIdNearWorldPoint(level, point, ownShipId, 2.0D);
    }

    /**
     * Among ships within the radius, returns the one whose world box comes closest to the point,
     * skipping the own ship; the radius is at least 0.5. A point inside two boxes goes to
     * whichever is seen first, since both distances are 0.
     */
    private static long resolveShipIdNearWorldPoint(ServerLevel level, Vec3 point, long ownShipId, double radius) {
        if (level == null || point == null) return Long.MIN_VALUE;
        double searchRadius = Math.max(0.5D, radius);
        AABBdc searchBounds = new AABBd(
                point.f_82479_ - searchRadius,
                point.f_82480_ - searchRadius,
                point.f_82481_ - searchRadius,
                point.f_82479_ + searchRadius,
                point.f_82480_ + searchRadius,
                point.f_82481_ + searchRadius
        );

        long bestId = Long.MIN_VALUE;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Object rawShip : loadedShipsOrFallback(level, searchBounds)) {
            if (!(rawShip instanceof Ship ship)) continue;
            long id = safeShipId(ship);
            if (id == Long.MIN_VALUE || id == ownShipId) continue;
            AABBdc aabb = safeWorldAabb(ship);
            // Ships whose grown box does not contain the point are skipped, even if the VS query
            // returned them.
            if (aabb == null || !isInsideAabb(point, aabb, searchRadius)) continue;
            Vec3 closest = clampToAabb(point, aabb);
            double distance = closest.m_82557_(point);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestId = id;
            }
        }
        return bestId;
    }

    /**
     * Looks the id up in the per-tick cache, so a ship not loaded this tick returns null.
     */
    private static Ship findLoadedShip(ServerLevel level, long shipId) {
        if (level == null || shipId == Long.MIN_VALUE) return null;
        return loadedShipCache(level).byId().get(shipId);
    }

    /**
     * Converts a VS world point into ship-local coordinates so SOFLAM can keep painting
     * the same physical spot if the selected VS ship moves afterward.
     *
     * @param level active server level
     * @param shipId loaded ship id
     * @param worldPoint world point to convert
     * @return ship-local point, or null when the ship no longer exists
     */
    private static Vec3 worldToShipLocal(ServerLevel level, long shipId, Vec3 worldPoint) {
        Ship ship = findLoadedShip(level, shipId);
        if (ship == null || worldPoint == null) return null;
        try {
            return VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformPosition(VectorConversionsMCKt.toJOML(worldPoint)));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Replays the last ship-local SOFLAM point into this server tick's world coordinates.
     *
     * @param level active server level
     * @param shipId loaded ship id
     * @param localPoint point previously observed in ship-local space
     * @return current world point, or null when the ship no longer exists
     */
    private static Vec3 shipLocalToWorld(ServerLevel level, long shipId, Vec3 localPoint) {
        Ship ship = findLoadedShip(level, shipId);
        if (ship == null || localPoint == null) return null;
        try {
            return VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(localPoint)));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds a list and an id map of loaded ships with readable ids, once per tick value per
     * dimension. Repeated calls in the same tick reuse it, and a failure leaves an empty snapshot
     * for that tick.
     */
    private static LoadedShipCache loadedShipCache(ServerLevel level) {
        ResourceKey<Level> dimension = level.m_46472_();
        long now = level.m_46467_();
        LoadedShipCache cached = LOADED_SHIP_CACHE.get(dimension);
        if (cached != null && cached.tick() == now) return cached;

        List<Ship> ships = new ArrayList<>();
        Map<Long, Ship> byId = new HashMap<>();
        try {
            VsiServerShipWorld shipWorld = VSGameUtilsKt.getShipObjectWorld(level);
            if (shipWorld != null) {
                for (Object rawShip : shipWorld.getLoadedShips()) {
                    if (!(rawShip instanceof Ship ship)) continue;
                    long id = safeShipId(ship);
                    if (id == Long.MIN_VALUE) continue;
                    ships.add(ship);
                    byId.put(id, ship);
                }
            }
        } catch (Throwable ignored) {
            // Ship world unavailable; the cache stays empty for this tick.
        }
        // Immutable copies let callers iterate the snapshot while a later tick replaces the map
        // entry.
        LoadedShipCache fresh = new LoadedShipCache(now, List.copyOf(ships), Map.copyOf(byId));
        LOADED_SHIP_CACHE.put(dimension, fresh);
        return fresh;
    }

    /**
     * Guards the VS intersect query against bounds built from NaN or infinite coordinates.
     */
    private static boolean isFiniteAabb(AABBdc aabb) {
        return aabb != null
                && Double.isFinite(aabb.minX())
                && Double.isFinite(aabb.minY())
                && Double.isFinite(aabb.minZ())
                && Double.isFinite(aabb.maxX())
                && Double.isFinite(aabb.maxY())
                && Double.isFinite(aabb.maxZ());
    }

    /**
     * Groups the hit ship with every loaded ship whose world box touches the hit ship's box grown
     * by 6 blocks, so nearby ships count as one target. A ship whose box sits 4 blocks above the
     * hull's box joins; one 10 blocks away does not. Without a usable box, the group is just the
     * hit id.
     */
    private static Set<Long> buildTargetGroup(ServerLevel level, long hitShipId, Ship hitShip) {
        Set<Long> group = new HashSet<>();
        if (hitShipId != Long.MIN_VALUE) group.add(hitShipId);
        AABBdc base = hitShip == null ? null : safeWorldAabb(hitShip);
        if (base == null) return Set.copyOf(group);

        AABBdc searchBounds = inflatedAabb(base, TARGET_GROUP_AABB_MARGIN);
        for (Object rawShip : loadedShipsOrFallback(level, searchBounds)) {
            if (!(rawShip instanceof Ship ship)) continue;
            long id = safeShipId(ship);
            if (id == Long.MIN_VALUE) continue;
            AABBdc aabb = safeWorldAabb(ship);
            // The hit ship itself also passes this test, so it stays in the group.
            if (aabb != null && aabbsTouch(searchBounds, aabb)) {
                group.add(id);
            }
        }
        return Set.copyOf(group);
    }

    /**
     * Inclusive overlap on all three axes, so boxes that only share a face count as touching.
     */
    private static boolean aabbsTouch(AABBdc a, AABBdc b) {
        return a != null && b != null
                && a.maxX() >= b.minX() && a.minX() <= b.maxX()
                && a.maxY() >= b.minY() && a.minY() <= b.maxY()
                && a.maxZ() >= b.minZ() && a.minZ() <= b.maxZ();
    }

    /**
     * Picks the smallest id in the group, falling back to the given id for an empty group, so the
     * primary id is the same whichever member was hit: {42, 17} gives 17.
     */
    private static long primaryShipId(Set<Long> group, long fallback) {
        long best = fallback;
        if (group != null) {
            for (long id : group) {
                if (best == Long.MIN_VALUE || id < best) best = id;
            }
        }
        return best;
    }

    /**
     * Union of both groups as an immutable set; two empty or null groups give an empty set.
     */
    private static Set<Long> mergeShipGroups(Set<Long> a, Set<Long> b) {
        if ((a == null || a.isEmpty()) && (b == null || b.isEmpty())) return Set.of();
        Set<Long> merged = new HashSet<>();
        if (a != null) merged.addAll(a);
        if (b != null) merged.addAll(b);
        return Set.copyOf(merged);
    }

    /**
     * Scores by world box when one is readable. Otherwise it scores by the ship's transform
     * position, falling back to the eye when even that fails.
     */
    private static TargetCandidate scoreShipTarget(
            ServerLevel level,
            ServerPlayer player,
            Ship ship,
            Vec3 eye,
            Vec3 look,
            double maxDistance,
            long ownShipId,
            SightLine sightLine
    ) {
        AABBdc worldAabb = safeWorldAabb(ship);
        if (worldAabb != null) {
            return scoreAabbTarget(level, player, ship, worldAabb, eye, look, maxDistance, ownShipId, sightLine);
        }
        return scorePointTarget(level, player, ship, approximateShipPosition(ship, eye), eye, look, maxDistance, ownShipId, sightLine);
    }

    /**
     * Sizes the margin from the box center's distance along the aim, finds where the aim enters
     * the grown box, and scores the gap between that aim point and the real box. Example: an entry
     * at 200 blocks, 1.0 block off the box, gives 1.0 + 0.2 = 1.2.
     */
    private static TargetCandidate scoreAabbTarget(
            ServerLevel level,
            ServerPlayer player,
            Ship ship,
            AABBdc aabb,
            Vec3 eye,
            Vec3 look,
            double maxDistance,
            long ownShipId,
            SightLine sightLine
    ) {
        double distanceHint = distanceToAabbCenter(aabb, eye, look);
        // A center closer than START_OFFSET or past the range drops the ship before any raycast.
        if (distanceHint < START_OFFSET || distanceHint > maxDistance) return null;

        double aimMargin = aimMarginForDistance(distanceHint);
        AABBdc aimBox = inflatedAabb(aabb, aimMargin);
        Double alongRay = rayAabbDistance(eye, look, aimBox, maxDistance);
        if (alongRay == null) return null;

        Vec3 linePoint = eye.m_82549_(look.m_82490_(alongRay));
        Vec3 closestOnShip = clampToAabb(linePoint, aabb);
        double missDistance = closestOnShip.m_82554_(linePoint);
        // The sight-line gate runs before the costlier line-of-sight walk to the nearest box
        // point.
        if (!passesSightLineGate(sightLine, alongRay, ship.getId(), aabb)) return null;
        if (!hasLineOfSightToTarget(level, player, eye, closestOnShip, ownShipId, ship.getId())) return null;

        /*
         * Prefer the ship whose box is closest to the ray. The small distance weight
         * breaks near-ties in favour of the nearer ship.
         */
        double score = missDistance + (alongRay * 0.001D);
        return new TargetCandidate(ship.getId(), safeShipName(ship), closestOnShip, score);
    }

    /**
     * Projects the point onto the aim and accepts it when its sideways miss is within the aim
     * margin for that distance. At 100 blocks the margin is 1.35, so a miss of 1.3 passes and 1.4
     * fails.
     */
    private static TargetCandidate scorePointTarget(
            ServerLevel level,
            ServerPlayer player,
            Ship ship,
            Vec3 point,
            Vec3 eye,
            Vec3 look,
            double maxDistance,
            long ownShipId,
            SightLine sightLine
    ) {
        double alongRay = point.m_82546_(eye).m_82526_(look);
        if (alongRay < START_OFFSET || alongRay > maxDistance) return null;
        Vec3 linePoint = eye.m_82549_(look.m_82490_(alongRay));
        double missDistance = point.m_82554_(linePoint);
        double allowedMiss = aimMarginForDistance(alongRay);
        if (missDistance > allowedMiss) return null;
        if (!passesSightLineGate(sightLine, alongRay, ship.getId(), null)) return null;
        if (!hasLineOfSightToTarget(level, player, eye, point, ownShipId, ship.getId())) return null;
        double score = missDistance + (alongRay * 0.001D);
        return new TargetCandidate(ship.getId(), safeShipName(ship), point, score);
    }

    /**
     * Returns the ship's world box only when all six bounds are finite and no min exceeds its max.
     * Anything else, including an exception, gives null.
     */
    private static AABBdc safeWorldAabb(Ship ship) {
        try {
            AABBdc aabb = ship.getWorldAABB();
            if (aabb == null) return null;
            if (!Double.isFinite(aabb.minX()) || !Double.isFinite(aabb.minY()) || !Double.isFinite(aabb.minZ())) return null;
            if (!Double.isFinite(aabb.maxX()) || !Double.isFinite(aabb.maxY()) || !Double.isFinite(aabb.maxZ())) return null;
            if (aabb.maxX() < aabb.minX() || aabb.maxY() < aabb.minY() || aabb.maxZ() < aabb.minZ()) return null;
            return aabb;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Nearest point of the box to the given point; a point inside is returned unchanged.
     */
    private static Vec3 clampToAabb(Vec3 point, AABBdc aabb) {
        return new Vec3(
                clamp(point.f_82479_, aabb.minX(), aabb.maxX()),
                clamp(point.f_82480_, aabb.minY(), aabb.maxY()),
                clamp(point.f_82481_, aabb.minZ(), aabb.maxZ())
        );
    }

    /**
     * Grows the box by the margin on every side, treating a negative margin as zero.
     */
    private static AABBdc inflatedAabb(AABBdc aabb, double margin) {
        double safeMargin = Math.max(0.0D, margin);
        return new AABBd(
                aabb.minX() - safeMargin,
                aabb.minY() - safeMargin,
                aabb.minZ() - safeMargin,
                aabb.maxX() + safeMargin,
                aabb.maxY() + safeMargin,
                aabb.maxZ() + safeMargin
        );
    }

    /**
     * Slab test: intersects the ray's parameter range, starting at START_OFFSET, with each axis's
     * entry and exit; a near-zero axis direction needs the origin within that slab. Example: a ray
     * along +X from the origin gives 10 for a box spanning x 10 to 20, 6 for x 2 to 20, and null
     * for x 1 to 4.
     */
    private static Double rayAabbDistance(Vec3 origin, Vec3 direction, AABBdc aabb, double maxDistance) {
        double tMin = START_OFFSET;
        double tMax = maxDistance;
        double[] originValues = {origin.f_82479_, origin.f_82480_, origin.f_82481_};
        double[] directionValues = {direction.f_82479_, direction.f_82480_, direction.f_82481_};
        double[] minValues = {aabb.minX(), aabb.minY(), aabb.minZ()};
        double[] maxValues = {aabb.maxX(), aabb.maxY(), aabb.maxZ()};
        for (int axis = 0; axis < 3; axis++) {
            double dir = directionValues[axis];
            double o = originValues[axis];
            double min = minValues[axis];
            double max = maxValues[axis];
            if (Math.abs(dir) < 1.0e-8D) {
                if (o < min || o > max) return null;
                continue;
            }
            double t1 = (min - o) / dir;
            double t2 = (max - o) / dir;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMax < tMin) return null;
        }
        // The returned value is the entry distance, clamped to at least START_OFFSET.
        return tMin <= maxDistance ? tMin : null;
    }

    /**
     * Signed distance of the box center along the aim; it is negative when the center is behind
     * the eye.
     */
    private static double distanceToAabbCenter(AABBdc aabb, Vec3 eye, Vec3 look) {
        Vec3 center = new Vec3(
                (aabb.minX() + aabb.maxX()) * 0.5D,
                (aabb.minY() + aabb.maxY()) * 0.5D,
                (aabb.minZ() + aabb.maxZ()) * 0.5D
        );
        return center.m_82546_(eye).m_82526_(look);
    }

    /**
     * Walks the ray from eye to targetPoint in up to MAX_IGNORED_LOS_HITS clip passes. A hit
     * within LOS_TARGET_EPSILON of the target distance counts as reaching it, and so does a hit on
     * targetShipId no more than SIGHTLINE_TARGET_HIT_ALLOWANCE short of it. A hit whose ship id
     * equals ownShipId is stepped over if the designator is on a ship; any other hit blocks. For a target
     * 100 blocks away, a hit at 99.5 is clear, a hit on the target ship at 97 is clear (3 <=
     * 4.25), and a hit on another ship at 50 is blocked. Using up every pass also counts as
     * blocked.
     */
    private static boolean hasLineOfSightToTarget(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 targetPoint, long ownShipId, long targetShipId) {
        Vec3 delta = targetPoint.m_82546_(eye);
        double targetDistance = delta.m_82553_();
        // A target within START_OFFSET never counts as visible.
        if (targetDistance <= START_OFFSET) return false;
        Vec3 direction = delta.m_82541_();
        Vec3 from = eye;

        for (int i = 0; i < MAX_IGNORED_LOS_HITS; i++) {
            BlockHitResult hit = clipIncludingShips(level, player, from, targetPoint, ownShipId);
            // A clean miss means nothing stands between the current start and the target.
            if (hit.m_6662_() == HitResult.Type.MISS) return true;

            BlockPos hitPos = hit.m_82425_();
            Vec3 hitLocation = hit.m_82450_();
            double hitDistance = hitLocation.m_82554_(eye);
            long hitShipId = resolveShipIdAtBlock(level, hitPos);

            if (hitDistance >= targetDistance - LOS_TARGET_EPSILON) return true;
            if (hitShipId == targetShipId && (targetDistance - hitDistance) <= SIGHTLINE_TARGET_HIT_ALLOWANCE) return true;
            // At this point the hit is short of the target and not on its ship, so only a hit on
            // the designator's own ship is stepped over.
            if (ownShipId == Long.MIN_VALUE || hitShipId != ownShipId) return false;

            // The next pass starts LOS_TARGET_EPSILON past the own-ship hit, and stepping beyond
            // the target distance counts as clear.
            from = hitLocation.m_82549_(direction.m_82490_(LOS_TARGET_EPSILON));
            if (from.m_82554_(eye) >= targetDistance) return true;
        }
        return false;
    }

    /**
     * Reuses the stored lock when this scan missed. It requires line of sight from the eye, or the
     * player's eye when none is given, to the last approximate position.
     */
    private static boolean canKeepStickyTarget(ServerLevel level, ServerPlayer player, Vec3 sourceEye, long ownShipId, LockState state) {
        if (level == null || player == null || state == null || !state.hasTarget()) return false;
        return hasLineOfSightToTarget(level, player, sourceEye == null ? player.m_20299_(1.0F) : sourceEye, state.lastApproxWorldPosition, ownShipId, state.shipId);
    }

    /**
     * Finds the first blocking hit along the aim, stepping over the designator's own ship as
     * hasLineOfSightToTarget does. A miss, or stepping past the range, gives a clear sight line;
     * using up all passes gives a block at START_OFFSET.
     */
    private static SightLine resolveSightLine(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, double maxDistance, long ownShipId) {
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        Vec3 from = eye;

        for (int i = 0; i < MAX_IGNORED_LOS_HITS; i++) {
            BlockHitResult hit = clipIncludingShips(level, player, from, end, ownShipId);
            if (hit.m_6662_() == HitResult.Type.MISS) return SightLine.clear();
            Vec3 location = hit.m_82450_();
            double distance = location.m_82554_(eye);
            long shipId = resolveShipIdAtBlock(level, hit.m_82425_());
            if (ownShipId == Long.MIN_VALUE || shipId != ownShipId) {
                return new SightLine(true, distance, shipId, location);
            }
            from = location.m_82549_(look.m_82490_(LOS_TARGET_EPSILON));
            if (from.m_82554_(eye) >= maxDistance) return SightLine.clear();
        }
        return SightLine.blockedAt(eye.m_82549_(look.m_82490_(START_OFFSET)), START_OFFSET);
    }

    /**
     * A candidate passes when nothing blocks, or the block lies more than 4.25 past it, or the
     * block is on the candidate ship no more than 4.25 short of it. On the ship means by id or
     * within 1 block of its box. For a candidate at 100, a block at 110 passes, one on its ship at
     * 97 passes, and one on its ship at 80 fails.
     */
    private static boolean passesSightLineGate(SightLine sightLine, double candidateDistance, long targetShipId, AABBdc targetAabb) {
        if (sightLine == null || !sightLine.blocked()) return true;
        if (sightLine.distance() > candidateDistance + SIGHTLINE_TARGET_HIT_ALLOWANCE) return true;
        boolean hitTarget = sightLine.shipId() == targetShipId
                || (targetAabb != null && isInsideAabb(sightLine.location(), targetAabb, SIGHTLINE_TARGET_AABB_MARGIN));
        return hitTarget && (sightLine.distance() + SIGHTLINE_TARGET_HIT_ALLOWANCE) >= candidateDistance;
    }

    /**
     * Clips against blocks and ships, excluding the own ship when there is one. If the VS call
     * throws, the level's own clip through m_45547_ is used.
     */
    private static BlockHitResult clipIncludingShips(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to, long ownShipId) {
        ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        try {
            Long excludedShipId = ownShipId == Long.MIN_VALUE ? null : ownShipId;
            return RaycastUtilsKt.clipIncludeShips(level, context, true, excludedShipId);
        } catch (Throwable ignored) {
            return level.m_45547_(context);
        }
    }

    /**
     * Inclusive test against the box grown by a non-negative margin.
     */
    private static boolean isInsideAabb(Vec3 point, AABBdc aabb, double margin) {
        if (point == null || aabb == null) return false;
        double safeMargin = Math.max(0.0D, margin);
        return point.f_82479_ >= aabb.minX() - safeMargin && point.f_82479_ <= aabb.maxX() + safeMargin
                && point.f_82480_ >= aabb.minY() - safeMargin && point.f_82480_ <= aabb.maxY() + safeMargin
                && point.f_82481_ >= aabb.minZ() - safeMargin && point.f_82481_ <= aabb.maxZ() + safeMargin;
    }

    /**
     * Miss tolerance that grows with distance: 0.75 at 0, 1.35 at 100, capped at 3.25.
     */
    private static double aimMarginForDistance(double distance) {
        return clamp(MIN_AIM_MARGIN + (distance * AIM_MARGIN_PER_BLOCK), MIN_AIM_MARGIN, MAX_AIM_MARGIN);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Tries four VS lookups in turn, moving on when one throws or finds nothing. It returns
     * Long.MIN_VALUE when none finds a ship.
     */
    private static long resolveShipIdAtBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return Long.MIN_VALUE;
        try {
            Ship ship = ValkyrienSkies.getShipManagingBlock(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (ship != null) return ship.getId();
        } catch (Throwable ignored) {
        }

        try {
            Ship ship = ValkyrienSkies.getShipManagingBlock(level, pos);
            if (ship != null) return ship.getId();
        } catch (Throwable ignored) {
        }

        try {
            Ship ship = VSGameUtilsKt.getShipManagingPos(level, pos);
            if (ship != null) return ship.getId();
        } catch (Throwable ignored) {
        }

        try {
            Ship ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
            return ship == null ? Long.MIN_VALUE : ship.getId();
        } catch (Throwable ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Reads an id without letting an exception escape; null or a failure gives Long.MIN_VALUE.
     */
    private static long safeShipId(Ship ship) {
        try {
            return ship == null ? Long.MIN_VALUE : ship.getId();
        } catch (Throwable ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * A failed shipyard query counts as outside the shipyard.
     */
    private static boolean isShipyardBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        try {
            return VSGameUtilsKt.isBlockInShipyard(level, pos);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True only for a loaded position whose block state passes both checks below. An unloaded
     * position or an exception gives false, which lets resolveHitShipId go on to the nearby-ship
     * search.
     */
    private static boolean isSolidWorldBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.m_46749_(pos)) return false;
        try {
            BlockState state = level.m_8055_(pos);
            return state != null && !state.m_60795_() && !state.m_60812_(level, pos).m_83281_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Compares the ship managing the block with the given id. No ship, a Long.MIN_VALUE id or an
     * exception gives false.
     */
    private static boolean isBlockOnShip(ServerLevel level, BlockPos pos, long shipId) {
        if (level == null || pos == null || shipId == Long.MIN_VALUE) return false;
        try {
            Ship ship = ValkyrienSkies.getShipManagingBlock(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            return ship != null && ship.getId() == shipId;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The ship managing the player's vehicle is preferred, then the ship managing the player; none
     * gives Long.MIN_VALUE.
     */
    private static long resolveOwnShipId(ServerPlayer player) {
        try {
            Ship ship = null;
            Entity vehicle = player.m_20202_();
            if (vehicle != null) {
                ship = ValkyrienSkies.getShipManagingEntity(vehicle);
            }
            if (ship == null) {
                ship = ValkyrienSkies.getShipManagingEntity(player);
            }
            return ship == null ? Long.MIN_VALUE : ship.getId();
        } catch (Throwable ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Uses the ship's slug when it is not blank, otherwise a label built from its id, and a
     * generic label when even the id fails.
     */
    private static String safeShipName(Ship ship) {
        try {
            String slug = ship.getSlug();
            if (slug != null && !slug.isBlank()) return slug;
        } catch (Throwable ignored) {
        }
        try {
            return "Ship " + ship.getId();
        } catch (Throwable ignored) {
            return "VS Vehicle";
        }
    }

    /**
     * Transform position in world space, or the given fallback when the transform is missing or
     * throws.
     */
    private static Vec3 approximateShipPosition(Ship ship, Vec3 fallback) {
        try {
            ShipTransform tx = ship.getTransform();
            if (tx == null || tx.getPositionInWorld() == null) return fallback;
            Vector3dc p = tx.getPositionInWorld();
            return new Vec3(p.x(), p.y(), p.z());
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Reuses the tracked marker while it is still a live glare entity; otherwise spawns a new one
     * owned by the player and stores its id. Either way the marker is snapped to the player.
     */
    private static void updateGlareMarker(ServerLevel level, ServerPlayer player, LockState state) {
        if (level == null || player == null || state == null) return;
        try {
            Entity existing = state.glareEntityId >= 0 ? level.m_6815_(state.glareEntityId) : null;
            LaserDesignatorGlareEntity glare;
            if (existing instanceof LaserDesignatorGlareEntity marker && marker.m_6084_()) {
                glare = marker;
            } else {
                glare = new LaserDesignatorGlareEntity(ModEntities.LASER_DESIGNATOR_GLARE.get(), level);
                glare.setOwnerUuid(player.m_20148_());
                glare.snapToDesignator(player);
                level.m_7967_(glare);
                state.glareEntityId = glare.m_19879_();
            }
            glare.snapToDesignator(player);
        } catch (Throwable ignored) {
            // Visual-only marker. Target lock must keep working even if entity spawn is unavailable.
        }
    }

    /**
     * Sends warning state 2 for a lock, or 1 for a lock still building, to every other player
     * piloting a ship in the group, at most every 5 ticks per lock.
     */
    private static void sendPilotWarnings(ServerLevel level, ServerPlayer designator, Set<Long> targetShipIds, boolean locked, String shipName, long now, LockState state) {
        if ((now - state.lastPilotWarningSentTick) < PILOT_WARNING_SEND_INTERVAL_TICKS) return;
        int warnState = locked ? 2 : 1;
        String source = "";
        for (ServerPlayer candidate : level.m_6907_()) {
            if (candidate == null || candidate == designator) continue;
            if (!isPilotOnAnyShip(candidate, targetShipIds)) continue;
            ModNetworking.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> candidate),
                    new LaserDesignationWarningS2CPacket(warnState, 15, source)
            );
        }
        state.lastPilotWarningSentTick = now;
    }

    /**
     * Point warnings always use the locked state 2. Empty groups, as with ANCHOR and SLAVE points,
     * send nothing.
     */
    private static void sendPointPilotWarnings(ServerLevel level, ServerPlayer designator, PointLockState state, long now) {
        if (level == null || state == null || state.groupShipIds.isEmpty()) return;
        if ((now - state.lastPilotWarningSentTick) < PILOT_WARNING_SEND_INTERVAL_TICKS) return;
        String source = "";
        for (ServerPlayer candidate : level.m_6907_()) {
            if (candidate == null || candidate == designator) continue;
            if (!isPilotOnAnyShip(candidate, state.groupShipIds)) continue;
            ModNetworking.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> candidate),
                    new LaserDesignationWarningS2CPacket(2, 15, source)
            );
        }
        state.lastPilotWarningSentTick = now;
    }

    /**
     * Lost warnings are not throttled; each teardown that calls this sends them once.
     */
    private static void sendPilotLostWarnings(ServerLevel level, ServerPlayer designator, Set<Long> targetShipIds, String shipName) {
        if (level == null) return;
        String source = "";
        for (ServerPlayer candidate : level.m_6907_()) {
            if (candidate == null || candidate == designator) continue;
            if (!isPilotOnAnyShip(candidate, targetShipIds)) continue;
            ModNetworking.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> candidate),
                    new LaserDesignationWarningS2CPacket(3, LOST_DISPLAY_TICKS, source)
            );
        }
    }

    /**
     * True when the player pilots any ship of the set; an empty or null set gives false.
     */
    private static boolean isPilotOnAnyShip(ServerPlayer player, Set<Long> shipIds) {
        if (shipIds == null || shipIds.isEmpty()) return false;
        for (long shipId : shipIds) {
            if (isPilotOnShip(player, shipId)) return true;
        }
        return false;
    }

    /**
     * A player with no vehicle is never a pilot. The ship managing the vehicle, or else the one
     * managing the player, is compared first.
     */
    private static boolean isPilotOnShip(ServerPlayer player, long shipId) {
        if (player == null || player.m_20202_() == null) return false;
        try {
            Ship ship = ValkyrienSkies.getShipManagingEntity(player.m_20202_());
            if (ship == null) {
                ship = ValkyrienSkies.getShipManagingEntity(player);
            }
            if (ship != null && ship.getId() == shipId) return true;
        } catch (Throwable ignored) {
        }

        /*
         * Fallback: the seat may store its control block position as ControlX/Y/Z in its
         * persistent data; check which ship manages that block.
         */
        try {
            Entity seat = player.m_20202_();
            CompoundTag tag = seat.getPersistentData();
            // All three keys must be present, and the coordinates are floored to a block position.
            if (tag == null || !tag.m_128441_("ControlX") || !tag.m_128441_("ControlY") || !tag.m_128441_("ControlZ")) return false;
            int x = (int) Math.floor(tag.m_128459_("ControlX"));
            int y = (int) Math.floor(tag.m_128459_("ControlY"));
            int z = (int) Math.floor(tag.m_128459_("ControlZ"));
            Ship controlShip = ValkyrienSkies.getShipManagingBlock(player.m_9236_(), x, y, z);
            return controlShip != null && controlShip.getId() == shipId;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Lock progress and bookkeeping for one player. A shipId of Long.MIN_VALUE means no target,
     * and the state then only carries the glare marker.
     */
    private static final class LockState {
        long shipId = Long.MIN_VALUE;
        Set<Long> groupShipIds = Set.of();
        String shipName = "";
        SourceType sourceType = SourceType.HANDHELD;
        int progressTicks = 0;
        boolean locked = false;
        /**
         * The -9999 starting ticks make every throttle pass on the first tick.
         */
        long lastScanTick = -9999L;
        long lastSeenTick = -9999L;
        long lastStatusSentTick = -9999L;
        long lastPilotWarningSentTick = -9999L;
        Vec3 lastApproxWorldPosition = Vec3.f_82478_;

        /** Server-side glare marker kept separate from logical lock. Marker may exist before lock. */
        int glareEntityId = -1;

        boolean hasTarget() {
            return shipId != Long.MIN_VALUE;
        }

        boolean containsShip(long id) {
            return id != Long.MIN_VALUE && (shipId == id || groupShipIds.contains(id));
        }

        /**
         * Same target when the new primary id, or any member of its group, is the stored ship or
         * in the stored group. The hit may therefore move between touching ships without losing
         * the lock.
         */
        boolean matches(TargetShip target) {
            if (target == null || !hasTarget()) return false;
            if (containsShip(target.shipId())) return true;
            for (long id : target.groupShipIds()) {
                if (containsShip(id)) return true;
            }
            return false;
        }
    }

    /**
     * Camera point modes in cycle order. The label is sent to the client and used as the status
     * name.
     */
    private enum CameraPointMode {
        ANCHOR("ANCHOR"),
        FOLLOW("FOLLOW"),
        SLAVE("SLAVE");

        private final String label;

        CameraPointMode(String label) {
            this.label = label;
        }
    }

    /**
     * A confirmed camera point. ANCHOR keeps targetPosition fixed, FOLLOW rewrites it each scan,
     * and SLAVE copies it from the followed paint.
     */
    private static final class PointLockState {
        CameraPointMode mode = CameraPointMode.ANCHOR;
        ResourceKey<Level> dimension = Level.f_46428_;
        long shipId = Long.MIN_VALUE;
        Set<Long> groupShipIds = Set.of();
        String shipName = "ANCHOR POINT";
        Vec3 targetPosition = Vec3.f_82478_;
        long createdTick = -9999L;
        long lastSeenTick = -9999L;
        long lastScanTick = -9999L;
        long lastLosCheckTick = -9999L;
        long lastStatusSentTick = -9999L;
        long lastPilotWarningSentTick = -9999L;
        boolean lastLosGood = true;
        int reticleMissScans = 0;
        int losMissChecks = 0;
        /**
         * Set only for SLAVE points.
         */
        UUID slaveDesignatorId;

        boolean containsShip(long id) {
            return id != Long.MIN_VALUE && (shipId == id || groupShipIds.contains(id));
        }

        boolean containsAny(Set<Long> ids) {
            if (ids == null || ids.isEmpty()) return false;
            for (long id : ids) {
                if (containsShip(id)) return true;
            }
            return false;
        }
    }

    /**
     * A painted SOFLAM point; frequencyHz is refreshed on each good scan.
     */
    private static final class SoflamPointState {
        ResourceKey<Level> dimension = Level.f_46428_;
        long shipId = Long.MIN_VALUE;
        String shipName = "PAINTED POINT";
        Vec3 targetPosition = Vec3.f_82478_;
        /**
         * Null for terrain points, or when the ship-local conversion failed, which keeps the point
         * fixed in the world.
         */
        Vec3 shipLocalPosition;
        int frequencyHz = 100;
        long lastSeenTick = -9999L;
        long lastScanTick = -9999L;
        long lastStatusSentTick = -9999L;
    }

    private record SoflamPointTarget(long shipId, String shipName, Vec3 targetPosition) {
    }

    private enum SourceType {
        HANDHELD,
        CAMERA
    }

    /**
     * Where a designation is cast from. look is normalized, and ownShipId is Long.MIN_VALUE when
     * the source is not on a ship.
     */
    private record DesignationSource(
            SourceType sourceType,
            ServerLevel level,
            Vec3 eye,
            Vec3 look,
            long ownShipId,
            int frequencyHz
    ) {
    }

    /**
     * A ship hit whose groupShipIds is never empty when shipId is set.
     */
    private record TargetShip(long shipId, String shipName, Vec3 approxWorldPosition, Set<Long> groupShipIds) {
        TargetShip(long shipId, String shipName, Vec3 approxWorldPosition) {
            this(shipId, shipName, approxWorldPosition, shipId == Long.MIN_VALUE ? Set.of() : Set.of(shipId));
        }

        /**
         * An empty or null group becomes just the primary id, or an empty set when there is no
         * ship; any other group is copied immutably.
         */
        TargetShip {
            groupShipIds = groupShipIds == null || groupShipIds.isEmpty()
                    ? (shipId == Long.MIN_VALUE ? Set.of() : Set.of(shipId))
                    : Set.copyOf(groupShipIds);
        }
    }

    private record TargetCandidate(long shipId, String shipName, Vec3 approxWorldPosition, double score) {
    }

    /**
     * A point target; the four-argument form leaves slaveDesignatorId null.
     */
    private record CameraPointTarget(long shipId, String shipName, Vec3 targetPosition, Set<Long> groupShipIds, UUID slaveDesignatorId) {
        CameraPointTarget(long shipId, String shipName, Vec3 targetPosition, Set<Long> groupShipIds) {
            this(shipId, shipName, targetPosition, groupShipIds, null);
        }
        /**
         * A null group becomes empty. Unlike TargetShip, the primary id is not added.
         */
        CameraPointTarget {
            groupShipIds = groupShipIds == null ? Set.of() : Set.copyOf(groupShipIds);
        }
    }

    /**
     * Loaded ships for one tick; tick is compared with the level tick to decide reuse.
     */
    private record LoadedShipCache(long tick, List<Ship> ships, Map<Long, Ship> byId) {
    }

    /**
     * First blocking hit on the aim line. A clear line has infinite distance, so any candidate
     * passes the gate.
     */
    private record SightLine(boolean blocked, double distance, long shipId, Vec3 location) {
        static SightLine clear() {
            return new SightLine(false, Double.POSITIVE_INFINITY, Long.MIN_VALUE, Vec3.f_82478_);
        }

        static SightLine blockedAt(Vec3 location, double distance) {
            return new SightLine(true, distance, Long.MIN_VALUE, location == null ? Vec3.f_82478_ : location);
        }
    }
}
