/*
 * Runs the server side of arming a C4 charge over time, either onto a block face or onto a living
 * entity. A start method records one session per player, keyed by the player's UUID, and replaces
 * any earlier session. tick re-checks the session and pushes a 1–3 dot progress value to that
 * player's client. finish checks that enough game time has passed, then places or attaches the
 * charge. Both maps are static and shared by all players, and every path that ends a session also
 * sends the client an inactive state so its display resets.
 */
package com.weldaTo.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class C4ArmingManager {
    /**
     * Minimum arming time in game ticks; finish accepts a session once at least ARMING_TICKS - 1
     * (79) ticks have passed since it started.
     */
    public static final int ARMING_TICKS = 80;

    /**
     * Squared reach limit, so 6 blocks, checked against the support block's centre or the target
     * entity.
     */
    private static final double MAX_REACH_SQR = 36.0D;
    /**
     * Squared movement allowance from the start position, so 0.01 blocks, which means the player
     * must stand essentially still while arming.
     */
    private static final double MOVEMENT_TOLERANCE_SQR = 0.0001D;
    private static final Map<UUID, ArmingSession> SESSIONS = new HashMap<>();
    /**
     * Last dot count sent to each player, used to skip resending an unchanged value; an entry also
     * marks that the client may still be showing an arming state.
     */
    private static final Map<UUID, Integer> LAST_SENT_DOTS = new HashMap<>();

    private C4ArmingManager() {
    }

    public static void startBlock(ServerPlayer player, BlockPos supportPos, Direction face) {
        // Cancelling first drops any session for another target, so a player has at most one
        // session at a time.
        cancel(player);
        // The support position is stored as an immutable copy, so a mutable position the caller
        // changes later cannot move the session.
        SESSIONS.put(player.m_20148_(), new BlockSession(player.m_284548_().m_46472_(), player.m_20182_(),
                player.m_284548_().m_46467_(), supportPos.m_7949_(), face));
        sendArmingState(player, 1);
    }

    public static boolean startEntity(ServerPlayer player, LivingEntity target) {
        if (!canAttachTo(target)) {
            return false;
        }

        cancel(player);
        SESSIONS.put(player.m_20148_(), new EntitySession(player.m_284548_().m_46472_(), player.m_20182_(),
                player.m_284548_().m_46467_(), target.m_20148_()));
        sendArmingState(player, 1);
        return true;
    }

    public static boolean tick(ServerPlayer player) {
        ArmingSession session = SESSIONS.get(player.m_20148_());
        // A missing or invalidated session is cancelled here, which also tells the client to hide
        // its progress.
        if (session == null || !session.isValid(player)) {
            cancel(player);
            return false;
        }
        // Clamped at zero so a start time ahead of the current game time counts as no time
        // elapsed.
        int elapsed = (int) Math.max(0L, player.m_284548_().m_46467_() - session.startedAt());
        // Dots cycle every 7 ticks: elapsed 0–6 gives 1, 7–13 gives 2, 14–20 gives 3, and 21
        // starts again at 1.
        int dots = 1 + ((elapsed / 7) % 3);
        if (LAST_SENT_DOTS.getOrDefault(player.m_20148_(), 0) != dots) {
            sendArmingState(player, dots);
        }
        return true;
    }

    public static boolean finish(ServerPlayer player, ItemStack stack) {
        // The session is removed and the client cleared before any check, so a call to finish
        // always ends arming, even when it fails.
        ArmingSession session = SESSIONS.remove(player.m_20148_());
        clearArmingState(player);
        // With a start at tick 100, finishing at tick 178 fails (78 < 79) and at tick 179
        // succeeds.
        if (session == null || !session.isValid(player)
                || player.m_284548_().m_46467_() - session.startedAt() < ARMING_TICKS - 1L) {
            return false;
        }

        boolean armed = session.arm(player);
        if (armed) {
            // Players with instant build (creative) keep the item; everyone else loses one from
            // the stack.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12392_,
                    SoundSource.BLOCKS, 0.75F, 0.75F);
        }
        return armed;
    }

    public static void cancel(ServerPlayer player) {
        boolean wasArming = SESSIONS.remove(player.m_20148_()) != null;
        // The clear packet is sent only when there is something to clear, so repeated cancels send
        // nothing.
        if (wasArming || LAST_SENT_DOTS.containsKey(player.m_20148_())) {
            clearArmingState(player);
        }
    }

    private static void sendArmingState(ServerPlayer player, int dots) {
        // Keeps the sent value within 1..3 whatever the caller passes, and records it for the
        // change check in tick.
        int clampedDots = Math.max(1, Math.min(3, dots));
        LAST_SENT_DOTS.put(player.m_20148_(), clampedDots);
        ModNetworking.sendToPlayer(player, new C4ArmingStateS2CPacket(true, clampedDots));
    }

    private static void clearArmingState(ServerPlayer player) {
        LAST_SENT_DOTS.remove(player.m_20148_());
        ModNetworking.sendToPlayer(player, new C4ArmingStateS2CPacket(false, 0));
    }

    public static boolean canAttachTo(LivingEntity target) {
        // A player can carry a charge only while their chest slot is empty; among other entities
        // only zombies, the skeleton family and villagers qualify.
        if (target instanceof Player player) {
            return player.m_6844_(EquipmentSlot.CHEST).m_41619_();
        }
        return target instanceof Zombie || target instanceof AbstractSkeleton || target instanceof Villager;
    }

    /**
     * Shared data and checks of an arming session; the sealed interface allows only the block and
     * entity variants.
     */
    private sealed interface ArmingSession permits BlockSession, EntitySession {
        ResourceKey<Level> dimension();

        Vec3 startPosition();

        long startedAt();

        /**
         * Common validity: the player is alive, still in the session's dimension, and within the
         * movement allowance of the start position.
         */
        default boolean baseValid(ServerPlayer player) {
            return player.m_6084_()
                    && player.m_284548_().m_46472_().equals(dimension())
                    && player.m_20182_().m_82557_(startPosition()) <= MOVEMENT_TOLERANCE_SQR;
        }

        boolean isValid(ServerPlayer player);

        boolean arm(ServerPlayer player);
    }

    private record BlockSession(ResourceKey<Level> dimension, Vec3 startPosition, long startedAt,
            BlockPos supportPos, Direction face) implements ArmingSession {
        @Override
        public boolean isValid(ServerPlayer player) {
            if (!baseValid(player)) {
                return false;
            }
            // The charge goes into the block next to the support on the clicked face.
            BlockPos placePos = supportPos.m_121945_(face);
            // Valid while the support centre is within reach, the support is not air and the
            // target space is still empty.
            return player.m_20238_(Vec3.m_82512_(supportPos)) <= MAX_REACH_SQR
                    && !player.m_9236_().m_8055_(supportPos).m_60795_()
                    && player.m_9236_().m_46859_(placePos);
        }

        @Override
        public boolean arm(ServerPlayer player) {
            ServerLevel level = player.m_284548_();
            BlockPos placePos = supportPos.m_121945_(face);
            BlockState c4State = C4Content.c4Block().m_49966_().m_61124_(C4Block.FACING, face);
            // Validity is checked again at arm time, then the block's survival rule; flag 3
            // updates neighbours and sends the change to clients, and a failed placement returns
            // false without touching the tracker.
            if (!isValid(player) || !c4State.m_60710_(level, placePos) || !level.m_7731_(placePos, c4State, 3)) {
                return false;
            }
            // The owner and current game time are written into the new block entity, which
            // registers it with the tracker, before the player's charge limit is enforced.
            if (level.m_7702_(placePos) instanceof C4BlockEntity c4) {
                c4.initialize(player.m_20148_(), level.m_46467_());
                C4Tracker.enforceLimit(level, player.m_20148_());
            }
            return true;
        }
    }

    private record EntitySession(ResourceKey<Level> dimension, Vec3 startPosition, long startedAt, UUID targetId)
            implements ArmingSession {
        @Override
        public boolean isValid(ServerPlayer player) {
            // The target is looked up by UUID in the player's current level, so a target that is
            // elsewhere or not loaded makes the session invalid.
            Entity entity = player.m_284548_().m_8791_(targetId);
            return baseValid(player)
                    && entity instanceof LivingEntity living
                    && living.m_6084_()
                    && canAttachTo(living)
                    && player.m_20280_(living) <= MAX_REACH_SQR;
        }

        @Override
        public boolean arm(ServerPlayer player) {
            Entity entity = player.m_284548_().m_8791_(targetId);
            // The target is resolved again because arming completes ticks after the last check;
            // the attachment is recorded with the current game time before the player's charge
            // limit is enforced.
            if (!(entity instanceof LivingEntity living) || !isValid(player)) {
                return false;
            }
            C4Tracker.attach(player.m_284548_(), living, player.m_20148_(), player.m_284548_().m_46467_());
            C4Tracker.enforceLimit(player.m_284548_(), player.m_20148_());
            return true;
        }
    }
}
