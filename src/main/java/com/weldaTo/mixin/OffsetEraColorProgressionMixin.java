/*
 * Lets colored OffsetEraBlock blocks reuse the ERA procedure written for the four native offset
 * ERA blocks. At the procedure's start a colored block is swapped for the native block with the
 * same stage and facing, and its position, block and facing are saved in a thread-local. At the
 * return that context is read and cleared, and the native stage that remains becomes the colored
 * block again. If no native ERA block remains, the position stays as the procedure left it.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.OffsetEraBlock;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.crustychunks.procedures.ERAProcedureProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ERAProcedureProcedure.class, remap = false)
public abstract class OffsetEraColorProgressionMixin {

    /**
     * Carries the context from the HEAD injection to the RETURN injection of one execute call on
     * the same thread, and is removed on every return.
     */
    private static final ThreadLocal<ColoredEraContext> WARIUMTACTICS$COLORED_ERA = new ThreadLocal<>();

    // Temporarily swaps a colored ERA block for the native block of the same stage so the original procedure handles it
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void wariumtactics$startColoredOffsetEraAsNative(LevelAccessor world, double x, double y, double z,
            CallbackInfo ci) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState coloredState = world.m_8055_(pos);
        // Blocks that are not colored leave the thread-local unset, so the restore step returns
        // early for them.
        if (!(coloredState.m_60734_() instanceof OffsetEraBlock coloredBlock)) {
            return;
        }

        Direction facing = coloredState.m_61143_(OffsetEraBlock.FACING);
        int stage = coloredState.m_61143_(OffsetEraBlock.ERA_STAGE);
        // The context is saved before the swap so the RETURN injection can still recover the
        // colored block after the world holds the native one.
        WARIUMTACTICS$COLORED_ERA.set(new ColoredEraContext(pos, coloredBlock, facing));

        BlockState nativeState = stateWithFacing(nativeBlockForStage(stage).m_49966_(), facing);
        world.m_7731_(pos, nativeState, 2);
    }

    // Converts the remaining native stage back into the colored block
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void wariumtactics$restoreColoredOffsetEra(LevelAccessor world, double x, double y, double z,
            CallbackInfo ci) {
        ColoredEraContext context = WARIUMTACTICS$COLORED_ERA.get();
        WARIUMTACTICS$COLORED_ERA.remove();
        // No context means the block was not colored at the start, so the native procedure's
        // result stands.
        if (context == null) {
            return;
        }

        BlockState nativeResult = world.m_8055_(context.pos());
        int remainingStage = nativeStage(nativeResult.m_60734_());
        // Stage 0 means the position now holds a block other than the four native ones, so nothing
        // is converted back.
        if (remainingStage == 0) {
            return;
        }

        // The colored block's default state gets the saved facing and the stage read back. For
        // example, a colored block at stage 3 whose procedure leaves OFFSET_ERA_2 comes back as
        // the colored block at stage 2.
        BlockState coloredResult = context.block().m_49966_()
            .m_61124_(OffsetEraBlock.FACING, context.facing())
            .m_61124_(OffsetEraBlock.ERA_STAGE, remainingStage);
        world.m_7731_(context.pos(), coloredResult, 3);
    }

    private static Block nativeBlockForStage(int stage) {
        // Stages 1 to 3 map directly; any other value, including 4, falls to OFFSET_ERA_4.
        return switch (stage) {
            case 1 -> CrustyChunksModBlocks.OFFSET_ERA_1.get();
            case 2 -> CrustyChunksModBlocks.OFFSET_ERA_2.get();
            case 3 -> CrustyChunksModBlocks.OFFSET_ERA_3.get();
            default -> CrustyChunksModBlocks.OFFSET_ERA_4.get();
        };
    }

    /**
     * Inverse of nativeBlockForStage for the four native blocks; any other block yields 0, which
     * the restore step treats as nothing to restore.
     */
    private static int nativeStage(Block block) {
        if (block == CrustyChunksModBlocks.OFFSET_ERA_1.get()) {
            return 1;
        }
        if (block == CrustyChunksModBlocks.OFFSET_ERA_2.get()) {
            return 2;
        }
        if (block == CrustyChunksModBlocks.OFFSET_ERA_3.get()) {
            return 3;
        }
        if (block == CrustyChunksModBlocks.OFFSET_ERA_4.get()) {
            return 4;
        }
        return 0;
    }

    private static BlockState stateWithFacing(BlockState state, Direction facing) {
        // The native block's facing is found by property name and value type, so a native state
        // with no Direction property named facing is returned unchanged.
        for (Property<?> property : state.m_61147_()) {
            if ("facing".equals(property.m_61708_()) && property.m_61709_() == Direction.class) {
                @SuppressWarnings("unchecked")
                Property<Direction> directionProperty = (Property<Direction>) property;
                return state.m_61124_(directionProperty, facing);
            }
        }
        return state;
    }

    /**
     * The stage is not stored because the restore step reads it from the native block that
     * remains.
     */
    private record ColoredEraContext(BlockPos pos, OffsetEraBlock block, Direction facing) {
    }
}
