/*
 * Takes over the ordinance core trigger procedure on the server for cores that
 * MineClusterControlSupport identifies as mine cluster cores. The core's persistent data gives a
 * control position and a channel, and the control block entity's trigger value for that channel is
 * copied into the core's Trigger entry. A positive value then runs OrdinanceCorePowerProcedure and
 * resets Trigger to 0. Cores of other kinds and accessors that are not a ServerLevel fall through
 * to the original procedure.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.MineClusterControlSupport;

import net.mcreator.crustychunks.procedures.OrdinanceCorePowerProcedure;
import net.mcreator.crustychunks.procedures.OrdinanceCoreTriggerProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = OrdinanceCoreTriggerProcedure.class, remap = false)
public abstract class OrdinanceCoreTriggerMineClusterMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$mineClusterControlTrigger(LevelAccessor world, double x, double y, double z,
            BlockState state, CallbackInfo ci) {
        if (!(world instanceof ServerLevel level)) {
            return;
        }

        BlockPos corePos = BlockPos.m_274561_(x, y, z);
        if (!MineClusterControlSupport.isMineClusterOrdinanceCore(level, corePos)) {
            return;
        }

        // Every exit from here on cancels, so a mine cluster core with no block entity, no control
        // position or no control block entity does nothing instead of running the original trigger
        // logic.
        BlockEntity coreBe = level.m_7702_(corePos);
        if (coreBe == null) {
            ci.cancel();
            return;
        }

        CompoundTag coreTag = coreBe.getPersistentData();
        BlockPos controlPos = MineClusterControlSupport.readControlPos(coreTag);
        if (controlPos == null) {
            ci.cancel();
            return;
        }

        BlockEntity controlBe = level.m_7702_(controlPos);
        if (controlBe == null) {
            ci.cancel();
            return;
        }

        double trigger = MineClusterControlSupport.readControlTrigger(controlBe,
            MineClusterControlSupport.readChannel(coreTag));
        // Trigger is stored even when it is 0, and the block entity is marked and m_7260_ is
        // called with the unchanged state before any firing happens.
        coreTag.m_128347_("Trigger", trigger);
        coreBe.m_6596_();
        level.m_7260_(corePos, state, state, 3);

        if (trigger > 0.0D) {
            OrdinanceCorePowerProcedure.execute(level, x, y, z, state);
            // The block entity is fetched again rather than reusing coreBe because the power
            // procedure runs in between; if none is found, no reset is written.
            BlockEntity after = level.m_7702_(corePos);
            if (after != null) {
                after.getPersistentData().m_128347_("Trigger", 0.0D);
                after.m_6596_();
            }
        }

        ci.cancel();
    }
}
