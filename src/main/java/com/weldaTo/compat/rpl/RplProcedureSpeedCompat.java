/*
 * Scales up the speed gain that a projectile procedure has just given an entity, and only while
 * the mod with id ritchiesprojectilelib is loaded. The caller takes the entity's motion before the
 * procedure runs and passes it to boostProcedureDelta afterwards. The change in motion is
 * multiplied by a factor chosen from the entity's registry id and added back to the old motion.
 * Motion that did not gain speed is left as the procedure set it.
 */
package com.weldaTo.compat.rpl;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class RplProcedureSpeedCompat {
    private static final double DEFAULT_RPL_SPEED_MULTIPLIER = 2.0D;
    private static final double SMALL_ROCKET_MULTIPLIER = 3.0D;
    private static final double FIRE_SPEAR_ROCKET_MULTIPLIER = 2.5D;
    private static final double RADAR_SPEAR_MISSILE_MULTIPLIER = 2.75D;
    private static final double SEEKER_SPEAR_MISSILE_MULTIPLIER = 2.75D;
    private static final double STRIKE_SPEAR_MULTIPLIER = 3.0D;
    private static final double IR_MISSILE_MULTIPLIER = 2.5D;
    private static final double LARGE_RADAR_MISSILE_MULTIPLIER = 2.5D;
    private static final double TORPEDO_MULTIPLIER = 2.25D;
    private static final double LARGE_TORPEDO_MULTIPLIER = 2.25D;
    /**
     * Tolerance for squared-length comparisons, so rounding noise does not count as a change in
     * speed.
     */
    private static final double EPS = 1.0E-8D;

    private RplProcedureSpeedCompat() {
    }

    public static boolean shouldApply() {
        return ModList.get().isLoaded("ritchiesprojectilelib");
    }

    public static void boostProcedureDelta(Entity entity, Vec3 before) {
        if (entity == null || before == null || !shouldApply()) {
            return;
        }

        Vec3 after = entity.m_20184_();
        if (after == null) {
            return;
        }

        double beforeLen2 = before.m_82556_();
        double afterLen2 = after.m_82556_();
        // Only acceleration is boosted: when the squared speed did not grow, a slowdown or turn
        // stays as the procedure set it.
        if (afterLen2 <= beforeLen2 + EPS) {
            return;
        }

        Vec3 delta = after.m_82546_(before);
        if (delta.m_82556_() <= EPS) {
            return;
        }

        double mult = getMultiplier(entity);
        // A multiplier at or just above 1 would leave the motion unchanged, so the method returns
        // early.
        if (mult <= 1.00000001D) {
            return;
        }

        // Worked example: before (1,0,0), after (1.5,0,0) and multiplier 2 give delta (0.5,0,0)
        // and boosted (2,0,0).
        Vec3 boosted = before.m_82549_(delta.m_82490_(mult));
        // The boosted vector is applied only when its squared length exceeds the procedure's
        // result by more than EPS.
        if (boosted.m_82556_() <= afterLen2 + EPS) {
            return;
        }

        entity.m_20256_(boosted);
    }

    private static double getMultiplier(Entity entity) {
        // The multiplier is chosen by the entity type's full registry id; an unregistered type or
        // any id not listed gets the default of 2.0.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key == null) {
            return DEFAULT_RPL_SPEED_MULTIPLIER;
        }

        return switch (key.toString()) {
            case "warium:small_rocket" -> SMALL_ROCKET_MULTIPLIER;
            case "warium:fire_spear_rocket_projectile" -> FIRE_SPEAR_ROCKET_MULTIPLIER;
            case "warium:radar_spear_missile_projectile" -> RADAR_SPEAR_MISSILE_MULTIPLIER;
            case "warium:seeker_spear_missile_projectile" -> SEEKER_SPEAR_MISSILE_MULTIPLIER;
            case "warium:strike_spear_projectile" -> STRIKE_SPEAR_MULTIPLIER;
            case "warium:ir_missile" -> IR_MISSILE_MULTIPLIER;
            case "warium:large_radar_missile_projectile" -> LARGE_RADAR_MISSILE_MULTIPLIER;
            case "warium:torpedo" -> TORPEDO_MULTIPLIER;
            case "warium:large_torpedo" -> LARGE_TORPEDO_MULTIPLIER;
            default -> DEFAULT_RPL_SPEED_MULTIPLIER;
        };
    }
}
