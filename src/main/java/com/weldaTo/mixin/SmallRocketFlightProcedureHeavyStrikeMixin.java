package com.weldaTo.mixin;

import net.mcreator.crustychunks.procedures.SmallRocketFlightProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the small-rocket flight script for rockets tagged {@code "WT_HeavyStrike"}.
 *
 * <p>The flight timer ({@code "Time"}) is advanced every tick against a fixed
 * {@code "MaxTime"} of {@link #HEAVY_STRIKE_MAX_TIME}. While the timer runs, the velocity is
 * multiplied by {@link #THRUST_MULT} each tick; rockets tagged {@code "WT_LaserTopAttack"}
 * instead get a 1.015 multiplier starting at entity tick 10 and have gravity disabled.
 * The original flight script never runs for these rockets.
 */
@Mixin(value = SmallRocketFlightProcedure.class, remap = false)
public abstract class SmallRocketFlightProcedureHeavyStrikeMixin {

    private static final String HEAVY_STRIKE_FLAG         = "WT_HeavyStrike";
    private static final String HEAVY_STRIKE_MAX_TIME_KEY = "MaxTime";
    private static final String HEAVY_STRIKE_TIME_KEY     = "Time";

    /** Total flight ticks for every heavy-strike rocket. */
    private static final double HEAVY_STRIKE_MAX_TIME = 400.0;

    /** Per-tick speed multiplier used when top-attack is not set. */
    private static final double THRUST_MULT               = 1.01;

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$heavyStrikeFlight(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Untagged rockets, or ones with the flag false, fall through to the original flight
        // script unchanged.
        if (!entity.getPersistentData().m_128471_(HEAVY_STRIKE_FLAG)) return;

        CompoundTag nbt = entity.getPersistentData();
        // MaxTime is rewritten every tick, so any stored value is replaced with 400.
        nbt.m_128347_(HEAVY_STRIKE_MAX_TIME_KEY, HEAVY_STRIKE_MAX_TIME);

        // A missing Time reads as 0, so the first tick stores 1.
        double time    = nbt.m_128459_(HEAVY_STRIKE_TIME_KEY) + 1.0;
        nbt.m_128347_(HEAVY_STRIKE_TIME_KEY, time);
        // Cancelling comes before the expiry check, so the original script stays skipped even
        // after the timer runs out.
        ci.cancel();
        // From tick 401 on, Time keeps counting but velocity is no longer scaled.
        if (time > HEAVY_STRIKE_MAX_TIME) return;

        Vec3 vel = entity.m_20184_();

        // Top-attack rockets hold their speed for the first 10 ticks, then accelerate faster
        // and fly without gravity.
        boolean wt_topAttack = nbt.m_128471_("WT_LaserTopAttack");
        // Untagged rockets compound 1.01 per tick: about 2.7 times the speed after 100 ticks and
        // about 53.5 times after 400.
        if (!wt_topAttack || entity.f_19797_ >= 10) {
            double mult = wt_topAttack ? 1.015 : THRUST_MULT;
            entity.m_20256_(vel.m_82490_(mult));
        }
        if (wt_topAttack) {
            // Gravity stays disabled for the whole window, including the first 10 ticks before
            // thrust starts.
            entity.m_20242_(true);
        }
    }

}
