/*
 * Runs a redstone-controlled siren block whose POWERED state follows the power reading at its
 * position. When placed, and after each neighbour change, the server reads that power, rewrites
 * the state only if it differs, and passes the value to the SirenBlockEntity at the position. The
 * block creates that entity and gives a ticker only for the siren block entity type, so
 * SirenBlockEntity.tick runs every tick for it.
 */
package com.weldaTo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SirenBlock extends Block implements EntityBlock {
    /**
     * POWERED starts false in the default state and is otherwise written only by the two
     * server-side update paths below.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * The outline is one fixed union of five boxes, returned for every state and context.
     */
    protected static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(6, 0, 6, 10, 1, 10),      // Base
            Block.m_49796_(7, 1, 7, 9, 4, 9),        // Neck
            Block.m_49796_(4, 4, 6, 12, 8, 10),      // Body
            Block.m_49796_(1, 3, 5, 4, 9, 11),       // Left side
            Block.m_49796_(12, 3, 5, 15, 9, 11));    // Right side

    public SirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly created siren state is unpowered until the first power check corrects it.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SirenBlockEntity(pos, state);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);

        if (!level.f_46443_) {
            // The power is read fresh from the level on every neighbour change, so the state never
            // depends on which neighbour changed.
            boolean isPowered = level.m_276867_(pos);

            // Writing only on a real change, with flag 3, avoids sending updates when the power
            // level is unchanged.
            if (state.m_61143_(POWERED) != isPowered) {
                level.m_7731_(pos, state.m_61124_(POWERED, isPowered), 3);
            }

            // Update block entity
            BlockEntity be = level.m_7702_(pos);
            // setPowered does its own change check, so calling it on every neighbour update costs
            // nothing when the flag is already right.
            if (be instanceof SirenBlockEntity sirenBE) {
                sirenBE.setPowered(isPowered);
            }
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Placement repeats the neighbour logic, so a siren placed beside an active power source
        // starts powered without waiting for a neighbour change.
        super.m_6807_(state, level, pos, oldState, isMoving);

        if (!level.f_46443_) {
            boolean isPowered = level.m_276867_(pos);

            if (state.m_61143_(POWERED) != isPowered) {
                level.m_7731_(pos, state.m_61124_(POWERED, isPowered), 3);
            }

            // Update block entity
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof SirenBlockEntity sirenBE) {
                sirenBE.setPowered(isPowered);
            }
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Both client and server get the ticker, and SirenBlockEntity.tick does nothing except on
        // the client.
        return createTickerHelper(blockEntityType, ModBlocks.SIREN_BLOCK_ENTITY.get(),
                (lvl, pos, blockState, blockEntity) -> SirenBlockEntity.tick(lvl, pos, blockState, (SirenBlockEntity) blockEntity));
    }

    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> blockEntityType,
            BlockEntityType<E> expectedType,
            BlockEntityTicker<? super E> ticker) {
        // The unchecked cast holds because it is reached only when the two types are the same
        // object. For any other type the method returns null, and no ticker is attached.
        return expectedType == blockEntityType ? (BlockEntityTicker<A>) ticker : null;
    }
}
