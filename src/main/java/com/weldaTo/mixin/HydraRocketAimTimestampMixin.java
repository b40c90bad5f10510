/*
 * Hooks every CompoundTag.putDouble call. When the key is Pitch, X or Z and
 * RsCameraPersistentDataOwners maps the tag to a Hydra rocket pod block entity, it stores the
 * server game time under HydraAimUpdatedAt. This records when those aim fields were last written.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.HydraRocketPodBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraPersistentDataOwners;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CompoundTag.class)
public abstract class HydraRocketAimTimestampMixin {

	private static final String TAG_HYDRA_AIM_UPDATED_AT = "HydraAimUpdatedAt";

	@Inject(method = "putDouble", at = @At("TAIL"))
	private void wariumtactics$markHydraAimWrite(String key, double value, CallbackInfo ci) {
		// The key check comes first because this runs for every double written to any tag.
		if (!"Pitch".equals(key) && !"X".equals(key) && !"Z".equals(key))
			return;

		CompoundTag self = (CompoundTag) (Object) this;
		BlockEntity be = RsCameraPersistentDataOwners.getOwner(self);
		if (be instanceof HydraRocketPodBlockEntity hydra) {
			Level level = hydra.m_58904_();
			// Pods with no level and client-side writes are skipped.
			if (level != null && !level.m_5776_())
				self.m_128356_(TAG_HYDRA_AIM_UPDATED_AT, level.m_46467_());
		}
	}
}
