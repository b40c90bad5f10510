/*
 * Runs after the Drag Handle right-click procedure and, on the server when the clicking entity is
 * sneaking, negates the PullX, PullY and PullZ doubles in the block entity's persistent data.
 * Because it injects at TAIL, it flips whatever vector the normal handler has just stored. It then
 * marks the block entity changed and sends a block update so clients pick up the new values.
 */
package com.weldaTo.mixin;

import net.mcreator.valkyrienwarium.procedures.DragHandleOnBlockRightClickedProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reverses Drag Handle push/pull force/direction on Shift right-click (execute TAIL).
 */
@Mixin(value = DragHandleOnBlockRightClickedProcedure.class, remap = false)
public abstract class DragHandlePushMixin {

	/**
	 * Runs after the normal Drag Handle logic finishes and negates PullX/Y/Z
	 * when the player is sneaking.
	 */
	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void wariumtactics$reverseForceWhenSneaking(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// Client calls, a null entity and non-sneaking clicks return at once, so the flip runs
		// once, on the server.
		if (world.m_5776_() || entity == null || !entity.m_6144_())
			return;
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		BlockEntity blockEntity = world.m_7702_(pos);
		if (blockEntity == null)
			return;
		CompoundTag data = blockEntity.getPersistentData();
		// Each axis is negated in place, e.g. PullX 1.5 becomes -1.5; a missing key reads as 0.0
		// and stays 0.0.
		data.m_128347_("PullX", -data.m_128459_("PullX"));
		data.m_128347_("PullY", -data.m_128459_("PullY"));
		data.m_128347_("PullZ", -data.m_128459_("PullZ"));
		blockEntity.m_6596_();
		// Only a full Level can send the update; flag 3 notifies neighbours and sends the change
		// to clients.
		if (world instanceof Level level) {
			BlockState state = level.m_8055_(pos);
			level.m_7260_(pos, state, state, 3);
		}
	}
}
