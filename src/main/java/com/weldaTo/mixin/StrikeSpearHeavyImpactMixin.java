package com.weldaTo.mixin;

import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the impact of {@link StrikeSpearProjectileEntity} rockets tagged
 * {@code WT_HeavyStrike = true}: on hitting an entity or a block, two explosions are created at
 * the hit position (8.0F with TNT block interaction, then 12.0F with no block interaction) and
 * the projectile is discarded instead of running the original hit handling.
 */
@Mixin(value = StrikeSpearProjectileEntity.class, remap = false)
public abstract class StrikeSpearHeavyImpactMixin {

    private static final String NBT_FLAG = "WT_HeavyStrike";

    /**
     * With remap = false, both method names must match the runtime names exactly.
     */
    @Inject(method = "m_5790_(Lnet/minecraft/world/phys/EntityHitResult;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void wt_onHitEntity(EntityHitResult hit, CallbackInfo ci) {
        // Both hit paths detonate at the hit location, not at the projectile's position.
        if (tryHeavyDetonate(hit.m_82450_())) ci.cancel();
    }

    @Inject(method = "m_8060_(Lnet/minecraft/world/phys/BlockHitResult;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void wt_onHitBlock(BlockHitResult hit, CallbackInfo ci) {
        if (tryHeavyDetonate(hit.m_82450_())) ci.cancel();
    }

    private boolean tryHeavyDetonate(Vec3 hitPos) {
        StrikeSpearProjectileEntity self = (StrikeSpearProjectileEntity) (Object) this;
        // Untagged projectiles return false and keep the original hit handling.
        if (!self.getPersistentData().m_128471_(NBT_FLAG)) return false;

        Level level = self.m_9236_();
        // Returning true on the client also suppresses the original hit handling there.
        if (level.f_46443_) return true; // cancel on client; server applies blast

        // Block-breaking pass.
        level.m_254849_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                        8.0F, Level.ExplosionInteraction.TNT);
        // Larger pass that leaves blocks intact.
        level.m_254849_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                        12.0F, Level.ExplosionInteraction.NONE);

        // Discarding here keeps the projectile from dealing a second hit.
        self.m_146870_();
        return true;
    }
}
