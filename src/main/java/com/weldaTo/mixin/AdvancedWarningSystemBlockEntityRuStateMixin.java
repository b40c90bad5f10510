/*
 * Mirrors the WT_AwsUseRuSounds boolean between the block entity's persistent data and the tag
 * passed to m_183515_ and m_142466_. Both hooks run at the tail, after the target's own code. Each
 * direction copies the flag only when its source holds the key.
 */
package com.weldaTo.mixin;

import net.mcreator.valkyrienwarium.block.entity.AdvancedWarningSystemBlockEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AdvancedWarningSystemBlockEntity.class, remap = false)
public abstract class AdvancedWarningSystemBlockEntityRuStateMixin {
    @Inject(method = "m_183515_", at = @At("TAIL"), remap = false)
    private void wariumtactics$saveRuMode(CompoundTag tag, CallbackInfo ci) {
        BlockEntity self = (BlockEntity)(Object)this;
        if (self.getPersistentData().m_128441_("WT_AwsUseRuSounds")) {
            tag.m_128379_("WT_AwsUseRuSounds", self.getPersistentData().m_128471_("WT_AwsUseRuSounds"));
        }
    }

    @Inject(method = "m_142466_", at = @At("TAIL"), remap = false)
    private void wariumtactics$loadRuMode(CompoundTag tag, CallbackInfo ci) {
        // Returning early when the tag lacks the key leaves any flag already in persistent data
        // untouched.
        if (!tag.m_128441_("WT_AwsUseRuSounds")) return;
        BlockEntity self = (BlockEntity)(Object)this;
        self.getPersistentData().m_128379_("WT_AwsUseRuSounds", tag.m_128471_("WT_AwsUseRuSounds"));
    }
}
