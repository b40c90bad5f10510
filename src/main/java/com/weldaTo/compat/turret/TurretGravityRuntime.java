/*
 * Stores one gravity value per shaft in the shaft block entity's persistent data and pushes it to
 * GravityInducedShips at the shaft and at up to two linked positions. Every value passes through
 * sanitize, so NaN and infinities become 1.0 and the rest are clamped to 0.0..2.0. Reads prefer
 * the stored value over the live one, and writes store first and then apply.
 */
package com.weldaTo.compat.turret;

import net.mcreator.valkyrienwarium.ships.GravityInducedShips;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Small direct-call bridge for Valkyrien Warium gravity control.
 *
 * The gravity value is stored in the shaft block entity's persistent data under GRAVITY_KEY and applied
 * at the shaft as well as at any positions stored under ControlX/Y/Z and BearingX/Y/Z.
 */
public final class TurretGravityRuntime {
    /**
     * Stored values are found only under this exact key, so renaming it leaves existing shafts
     * without a stored value.
     */
    public static final String GRAVITY_KEY = "WariumTacticsTurretGravity";

    private TurretGravityRuntime() {}

    /**
     * For example, 2.5 gives 2.0, -1.0 gives 0.0, NaN gives 1.0, and 0.75 is returned unchanged.
     */
    public static double sanitize(double gravity) {
        if (Double.isNaN(gravity) || Double.isInfinite(gravity)) return 1.0;
        return Math.max(0.0, Math.min(2.0, gravity));
    }

    /**
     * When the key is present, the stored value wins even if the live gravity differs.
     */
    public static double getStoredOrLiveGravity(Level level, BlockPos shaftPos) {
        BlockEntity be = level.m_7702_(shaftPos);
        if (be != null && be.getPersistentData().m_128441_(GRAVITY_KEY)) {
            return sanitize(be.getPersistentData().m_128459_(GRAVITY_KEY));
        }
        return getLiveGravity(level, shaftPos);
    }

    /**
     * A missing instance, a null value or any Throwable all give 1.0.
     */
    public static double getLiveGravity(Level level, BlockPos pos) {
        try {
            GravityInducedShips inst = GravityInducedShips.get(level, pos);
            if (inst == null) return 1.0;
            Number value = inst.getGravity();
            return value != null ? sanitize(value.doubleValue()) : 1.0;
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /**
     * Without a block entity nothing is stored, but gravity is still applied at the shaft.
     */
    public static void setStoredGravityAndApply(Level level, BlockPos shaftPos, double gravity) {
        double g = sanitize(gravity);
        BlockEntity be = level.m_7702_(shaftPos);
        if (be != null) {
            be.getPersistentData().m_128347_(GRAVITY_KEY, g);
            be.m_6596_();
            level.m_7260_(shaftPos, level.m_8055_(shaftPos), level.m_8055_(shaftPos), 3);
        }
        applyGravityFromShaft(level, shaftPos, g);
    }

    /**
     * Returns without applying anything when no value is stored, so the live gravity is left
     * alone.
     */
    public static void applyStoredGravityFromShaft(LevelAccessor world, double x, double y, double z) {
        if (!(world instanceof Level level) || level.m_5776_()) return;
        BlockPos shaftPos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = level.m_7702_(shaftPos);
        if (be == null) return;
        CompoundTag tag = be.getPersistentData();
        if (!tag.m_128441_(GRAVITY_KEY)) return;
        applyGravityFromShaft(level, shaftPos, sanitize(tag.m_128459_(GRAVITY_KEY)));
    }

    public static void applyGravityFromShaft(Level level, BlockPos shaftPos, double gravity) {
        if (!(level instanceof ServerLevel)) return;
        double g = sanitize(gravity);

        // Apply at the shaft itself, then at any linked control/bearing positions stored on it.
        applyGravityAt(level, shaftPos, g);
        BlockEntity be = level.m_7702_(shaftPos);
        if (be == null) return;
        CompoundTag tag = be.getPersistentData();
        applyTaggedPosition(level, tag, "ControlX", "ControlY", "ControlZ", g);
        applyTaggedPosition(level, tag, "BearingX", "BearingY", "BearingZ", g);
    }

    private static void applyTaggedPosition(Level level, CompoundTag tag, String xKey, String yKey, String zKey, double gravity) {
        if (!tag.m_128441_(xKey) || !tag.m_128441_(yKey) || !tag.m_128441_(zKey)) return;
        double x = tag.m_128459_(xKey);
        double y = tag.m_128459_(yKey);
        double z = tag.m_128459_(zKey);
        // All-zero coordinates count as no link, so a linked position at 0, 0, 0 never receives
        // gravity.
        if (x == 0.0 && y == 0.0 && z == 0.0) return;
        applyGravityAt(level, BlockPos.m_274561_(x, y, z), gravity);
    }

    /**
     * Any Throwable from the lookup or the setter is swallowed, so a failure at one position does
     * not stop the others.
     */
    private static void applyGravityAt(Level level, BlockPos pos, double gravity) {
        try {
            GravityInducedShips inst = GravityInducedShips.get(level, pos);
            if (inst != null) inst.setGravity(sanitize(gravity));
        } catch (Throwable ignored) {
            // Soft optional integration: if the Warium runtime call fails, do nothing.
        }
    }
}
