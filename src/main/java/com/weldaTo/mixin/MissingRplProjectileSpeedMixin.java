/*
 * Measures how a CrustyChunks flight procedure changes a projectile's motion so that
 * RplProcedureSpeedCompat can act on it. A HEAD injection into each target's execute stores the
 * entity's pre-call motion in a shared static map. A RETURN injection removes that entry and
 * passes it, with the entity, to boostProcedureDelta. Both hooks do nothing for a null entity or
 * while shouldApply() is false, so a boost needs both the HEAD and the RETURN of the same call to
 * see the compat active.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.rpl.RplProcedureSpeedCompat;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.crustychunks.procedures.FireSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.IRMissileFlightTickProcedure;
import net.mcreator.crustychunks.procedures.LargeRadarMissileFlightProcedure;
import net.mcreator.crustychunks.procedures.LargeTorpedoFlightProcedure;
import net.mcreator.crustychunks.procedures.RadarSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.SeekerSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.SmallRocketFlightProcedure;
import net.mcreator.crustychunks.procedures.StrikeSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.TorpedoFlightTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records each projectile's motion before its CrustyChunks flight procedure runs and,
 * once the procedure returns, passes that earlier motion to
 * {@link RplProcedureSpeedCompat#boostProcedureDelta} while the compat is active.
 */
@Mixin(
        value = {
                SmallRocketFlightProcedure.class,
                FireSpearFlightProcedure.class,
                RadarSpearFlightProcedure.class,
                SeekerSpearFlightProcedure.class,
                StrikeSpearFlightProcedure.class,
                IRMissileFlightTickProcedure.class,
                LargeRadarMissileFlightProcedure.class,
                TorpedoFlightTickProcedure.class,
                LargeTorpedoFlightProcedure.class
        },
        remap = false
)
public abstract class MissingRplProjectileSpeedMixin {

    // Shared by all nine target classes and keyed by the integer from m_19879_. A HEAD for a key
    // that is already present overwrites it, and the RETURN hook's remove takes the entry out
    // again.
    @Unique private static final Map<Integer, net.minecraft.world.phys.Vec3> WARIUMTACTICS$beforeMotion = new HashMap<>();

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void wariumtactics$capturePreMotion(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!RplProcedureSpeedCompat.shouldApply()) return;
        WARIUMTACTICS$beforeMotion.put(entity.m_19879_(), entity.m_20184_());
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void wariumtactics$applyRplBoost(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!RplProcedureSpeedCompat.shouldApply()) return;
        // remove both reads and clears the entry. A null result means HEAD stored nothing for this
        // entity, for example when shouldApply() turned true mid-call, and then no boost is
        // applied.
        net.minecraft.world.phys.Vec3 before = WARIUMTACTICS$beforeMotion.remove(entity.m_19879_());
        if (before == null) return;
        RplProcedureSpeedCompat.boostProcedureDelta(entity, before);
    }
}
