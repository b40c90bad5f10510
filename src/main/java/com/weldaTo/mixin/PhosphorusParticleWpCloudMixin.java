/*
 * Extends the phosphorus particle's block-hit handler. After the original handler finishes, a
 * particle on a server level spawns one HydraWhitePhosphorusCloudEntity at the hit result's
 * location, passing its projectile owner when it has one.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.HydraWhitePhosphorusCloudEntity;

import net.mcreator.crustychunks.entity.PhosphorusParticleEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spawns a white phosphorus cloud when a phosphorus particle hits a block, at most once per entity.
 */
@Mixin(value = PhosphorusParticleEntity.class, remap = false)
public abstract class PhosphorusParticleWpCloudMixin {
    private static final String WT_WP_CLOUD_SPAWNED = "WT_WpCloudSpawned";

    @Inject(
        method = "m_8060_(Lnet/minecraft/world/phys/BlockHitResult;)V",
        at = @At("TAIL"),
        remap = false
    )
    private void wariumtactics$spawnWpCloud(BlockHitResult result, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self.m_9236_() instanceof ServerLevel level)) return;

        // The flag lives in the entity's persistent data and is set before spawning. A later hit
        // by the same entity therefore returns here, and a failing spawn is not retried.
        if (self.getPersistentData().m_128471_(WT_WP_CLOUD_SPAWNED)) return;
        self.getPersistentData().m_128379_(WT_WP_CLOUD_SPAWNED, true);

        Entity owner = null;
        // Entities that are not projectiles pass a null owner.
        if (self instanceof Projectile p) owner = p.m_19749_();

        HydraWhitePhosphorusCloudEntity.spawnFromPhosphorus(level, result.m_82450_(), owner);
    }
}
