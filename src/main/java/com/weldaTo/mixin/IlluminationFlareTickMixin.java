/*
 * Takes over the flare tick procedure for entities that pass the m_20068_ check and whose
 * m_7770_() text equals WT_ILLUMINATION_FLARE, and leaves every other entity to the procedure's
 * own code. For matching flares it counts ticks in the persistent Time value and emits particles
 * when f_46443_ is set. It calls m_146870_ once Time reaches 400 on a level where that flag is not
 * set, and the procedure body never runs for these entities.
 */
package com.weldaTo.mixin;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.procedures.FlareTickProcedure;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FlareTickProcedure.class, remap = false)
public abstract class IlluminationFlareTickMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$singleAnchoredGlare(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // A null entity or a null m_7770_() value returns before any persistent data is touched,
        // so the original procedure then runs unchanged.
        if (entity == null || !entity.m_20068_() || entity.m_7770_() == null
                || !"WT_ILLUMINATION_FLARE".equals(entity.m_7770_().getString())) {
            return;
        }

        // Time is read, incremented and written back before either side check, so both sides count
        // ticks the same way.
        double time = entity.getPersistentData().m_128459_("Time") + 1.0;
        entity.getPersistentData().m_128347_("Time", time);

        if (world instanceof Level level && level.f_46443_) {
            RandomSource random = RandomSource.m_216327_();
            // The f_19797_ % 9 test emits one FLARE particle on every ninth value, such as 0, 9
            // and 18. CAMP_SMOKE below is emitted every tick, drifting randomly by -0.1 to 0.1
            // sideways and 0.7 to 0.9 upward.
            if (entity.f_19797_ % 9 == 0) {
                world.m_7106_((ParticleOptions)CrustyChunksModParticleTypes.FLARE.get(), x, y, z, 0.0D, 1.0D, 0.0D);
            }
            world.m_7106_((ParticleOptions)CrustyChunksModParticleTypes.CAMP_SMOKE.get(), x, y, z,
                Mth.m_216263_(random, -0.1D, 0.1D),
                Mth.m_216263_(random, 0.7D, 0.9D),
                Mth.m_216263_(random, -0.1D, 0.1D));
        }
        // Only the server side discards the flare once its lifetime is over
        if (time >= 400.0D && (!(world instanceof Level level) || !level.f_46443_)) {
            entity.m_146870_();
        }
        // Cancelling only after the discard check keeps the procedure's own flare logic from also
        // running on matched entities.
        ci.cancel();
    }
}
