/*
 * Each listed fire script launches its projectile through the redirect below. The handler receives
 * the script's original direction and the block position from `execute`, and asks the aim bridge
 * for a direction. It then launches with that vector. Speed and divergence are passed through
 * untouched, so only the heading can change.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;

import net.mcreator.crustychunks.procedures.ACFireScriptProcedure;
import net.mcreator.crustychunks.procedures.ArtilleryFireScriptProcedure;
import net.mcreator.crustychunks.procedures.BCFireScriptProcedure;
import net.mcreator.crustychunks.procedures.HMGFireScriptProcedure;
import net.mcreator.crustychunks.procedures.LACFireScriptProcedure;
import net.mcreator.crustychunks.procedures.LMGFireScriptBlockProcedure;
import net.mcreator.crustychunks.procedures.MGFireScriptProcedure;
import net.mcreator.crustychunks.procedures.MinigunFireScriptProcedure;
import net.mcreator.crustychunks.procedures.RACFireScriptProcedure;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the projectile {@code shoot} calls in the Crusty Chunks weapon fire scripts so the
 * launch direction is resolved through
 * {@link RsCameraWeaponAimBridge#resolveCameraProjectileDirection}, letting an RS camera linked
 * to the weapon steer where it fires.
 */
@Mixin(
    value = {
        MGFireScriptProcedure.class,
        HMGFireScriptProcedure.class,
        LMGFireScriptBlockProcedure.class,
        MinigunFireScriptProcedure.class,
        ACFireScriptProcedure.class,
        LACFireScriptProcedure.class,
        RACFireScriptProcedure.class,
        BCFireScriptProcedure.class,
        ArtilleryFireScriptProcedure.class
    },
    remap = false)
public abstract class RsCameraWariumProjectileAimMixin {

    // The redirect replaces every `m_6686_` call inside each target's `execute`. The handler is
    // static because `execute` is static. Its first six parameters mirror the redirected call,
    // receiver first. The trailing level, coordinates and block state are `execute`'s own
    // arguments, appended as captured target arguments, so each target's `execute` must take them
    // in this order.
    @Redirect(
        method = "execute",
        at =
            @At(
                value = "INVOKE",
                target = "Lnet/minecraft/world/entity/projectile/Projectile;m_6686_(DDDFF)V"),
        remap = false)
    private static void wariumtactics$applyRemoteCameraProjectileAim(
        Projectile projectile, double dx, double dy, double dz, float speed, float divergence, LevelAccessor w, double x, double y, double z, BlockState bs) {
        // The bridge receives both the block position and the script's own direction, so it can
        // return a camera-driven heading or the original one.
        Vec3 d =
            RsCameraWeaponAimBridge.resolveCameraProjectileDirection(w, x, y, z, dx, dy, dz);
        // The `f_82479_`, `f_82480_` and `f_82481_` fields are the returned vector's x, y and z
        // components.
        projectile.m_6686_(d.f_82479_, d.f_82480_, d.f_82481_, speed, divergence);
    }
}
