/*
 * Replaces both hit handlers of a rocket with the heavy-strike tag by a single large explosion at
 * the hit location. On the server, a tagged rocket explodes, is removed, and the original
 * entity-hit or block-hit handling is cancelled. Untagged rockets, and every rocket on the client,
 * pass straight through to the normal handling. The tag is the same flag that the guidance code
 * reads.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.WariumExplosionCompat;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Перехватываем столкновение тяжёлой ракеты (тег {@code WT_HeavyStrike}).
 *
 * При попадании тяжёлой ракеты:
 *   - обычная обработка попадания отменяется;
 *   - сразу ставим ЕДИНСТВЕННЫЙ большой взрыв;
 *   - ракета исчезает.
 */
@Mixin(value = RocketEntity.class, remap = false)
public abstract class RocketEntityHeavyImpactMixin {

    private static final String NBT_FLAG = "WT_HeavyStrike";

    /**
     * Entity hits use the hit location, not the position of the struck entity.
     */
    @Inject(method = "m_5790_(Lnet/minecraft/world/phys/EntityHitResult;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void wariumtactics$onHitEntity(EntityHitResult hit,
                                           CallbackInfo ci) {
        RocketEntity self = (RocketEntity) (Object) this;
        Level level = self.m_9236_();
        if (level.f_46443_) return; // только сервер
        if (!self.getPersistentData().m_128471_(NBT_FLAG)) return;

        Vec3 pos = hit.m_82450_();
        explodeLargeRocket(level, pos);

        // Ракета исчезает без обычной обработки попадания
        self.m_146870_();
        // Cancelling at the head skips the rocket's normal hit handling, so no second explosion is
        // added.
        ci.cancel();
    }

    /**
     * Same flow as the entity hit, so a heavy rocket hitting a block also gives exactly one large
     * explosion.
     */
    @Inject(method = "m_8060_(Lnet/minecraft/world/phys/BlockHitResult;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void wariumtactics$onHitBlock(net.minecraft.world.phys.BlockHitResult hit,
                                          CallbackInfo ci) {
        RocketEntity self = (RocketEntity) (Object) this;
        Level level = self.m_9236_();
        if (level.f_46443_) return;
        if (!self.getPersistentData().m_128471_(NBT_FLAG)) return;

        Vec3 pos = hit.m_82450_();
        explodeLargeRocket(level, pos);

        self.m_146870_();
        ci.cancel();
    }

    private static void explodeLargeRocket(Level level, Vec3 hit) {
        WariumExplosionCompat.large(level, hit.f_82479_, hit.f_82480_, hit.f_82481_);
    }
}
