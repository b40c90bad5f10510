/*
 * Implements a camera block that faces one of four horizontal directions and uses a two-box shape
 * turned to match. Right-clicking with one of two valkyrien_warium tools opens the block entity's
 * screen, and right-clicking with a camera control card links the card to this position. Its
 * m_5880_ value and explosion resistance are borrowed from a crusty_chunks plating block: steel by
 * default, aluminum when the block entity lacks the steel housing upgrade. When another block
 * replaces it, the block entity's owned entities are discarded and its upgrades cleared; when a
 * player destroys it, the upgrades are dropped.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class RsCameraBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    private static final ResourceLocation ATTACHMENT_TOOL_ID =
        new ResourceLocation("valkyrien_warium", "vehicular_wrench");
    private static final ResourceLocation MULTI_ATTACHMENT_TOOL_ID =
        new ResourceLocation("valkyrien_warium", "multi_attatchment_tool");
    private static final ResourceLocation ALUMINUM_PLATING_ID =
        new ResourceLocation("crusty_chunks", "aluminum_plating");
    private static final ResourceLocation STEEL_PLATING_ID =
        new ResourceLocation("crusty_chunks", "steel_plating");

    /**
     * Each shape joins a 10x10x10 body with a smaller 8x8x4 piece on the side the camera faces, in
     * Block.m_49796_ units; for NORTH the body spans z 6 to 16 and the piece z 2 to 6, toward
     * negative z.
     */
    private static final VoxelShape SHAPE_NORTH = Shapes.m_83110_(
        Block.m_49796_(3.0D, 3.0D, 6.0D, 13.0D, 13.0D, 16.0D),
        Block.m_49796_(4.0D, 4.0D, 2.0D, 12.0D, 12.0D, 6.0D)
    );
    private static final VoxelShape SHAPE_SOUTH = Shapes.m_83110_(
        Block.m_49796_(3.0D, 3.0D, 0.0D, 13.0D, 13.0D, 10.0D),
        Block.m_49796_(4.0D, 4.0D, 10.0D, 12.0D, 12.0D, 14.0D)
    );
    private static final VoxelShape SHAPE_EAST = Shapes.m_83110_(
        Block.m_49796_(0.0D, 3.0D, 3.0D, 10.0D, 13.0D, 13.0D),
        Block.m_49796_(10.0D, 4.0D, 4.0D, 14.0D, 12.0D, 12.0D)
    );
    private static final VoxelShape SHAPE_WEST = Shapes.m_83110_(
        Block.m_49796_(6.0D, 3.0D, 3.0D, 16.0D, 13.0D, 13.0D),
        Block.m_49796_(2.0D, 4.0D, 4.0D, 6.0D, 12.0D, 12.0D)
    );

    public RsCameraBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH, and FACING is added to the state definition in m_7926_ so
        // this value can be set.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_();
        // Face back towards the placing player.
        return this.m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This method and the next both pick the shape from FACING, so they return the same shape
        // for a given state.
        return shapeFor(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        ItemStack stack = player.m_21120_(hand);
        // An empty hand returns PASS before any item check.
        if (stack.m_41619_()) return InteractionResult.PASS;

        if (isAttachmentTool(stack)) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof RsCameraBlockEntity rbe) {
                    NetworkHooks.openScreen(sp, rbe, pos);
                }
            }
            // Both sides return m_19078_ of the side flag, while the screen opens only on the
            // server and only when the block entity is an RsCameraBlockEntity.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (stack.m_41720_() == ModItems.CAMERA_CONTROL_CARD.get()) {
            if (!level.f_46443_ && level instanceof ServerLevel sl) {
                // A player that is not a ServerPlayer is passed as null, and the sound and status
                // message that follow do not depend on the linking call's outcome.
                CameraControlCardItem.linkToCamera(stack, sl, pos, player instanceof ServerPlayer sp ? sp : null);
                level.m_5594_(null, pos, SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.75f, 1.2f);
                if (player instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("Linked camera control card."), true);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Clean up the camera's own entities and upgrades when the block is replaced.
        if (!level.f_46443_ && state.m_60734_() != newState.m_60734_()) {
            try {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof RsCameraBlockEntity rbe && level instanceof ServerLevel sl) {
                    rbe.discardOwnedEntities(sl);
                    rbe.clearUpgradesWithoutDrop();
                }
            } catch (Throwable ignored) {}
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RsCameraBlockEntity rbe) {
                // Upgrades are dropped here when a player destroys the block, whereas the
                // replacement path above clears them without a drop.
                rbe.dropUpgrades();
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockState ref = getReferenceArmorState(level, pos);
        // The plating block's own m_5880_ is used with the same player and position; if that block
        // is unavailable or is this block, the camera's own value applies.
        if (ref != null && ref.m_60734_() != this) {
            return ref.m_60734_().m_5880_(ref, player, level, pos);
        }
        return super.m_5880_(state, player, level, pos);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        BlockState ref = getReferenceArmorState(level, pos);
        if (ref != null && ref.m_60734_() != this) {
            // Resistance comes from the plating block's own getExplosionResistance at this
            // position; otherwise the superclass m_7325_ value is returned.
            return ref.getExplosionResistance(level, pos, explosion);
        }
        return super.m_7325_();
    }

    private static boolean isAttachmentTool(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (ATTACHMENT_TOOL_ID.equals(key) || MULTI_ATTACHMENT_TOOL_ID.equals(key));
    }

    @Nullable
    private static BlockState getReferenceArmorState(BlockGetter level, BlockPos pos) {
        // Steel is the default, and aluminum is chosen only when the block entity is an
        // RsCameraBlockEntity without the steel housing upgrade, so a missing block entity means
        // steel. Example: a camera with no upgrade reads its values from
        // crusty_chunks:aluminum_plating.
        ResourceLocation key = STEEL_PLATING_ID;
        if (level.m_7702_(pos) instanceof RsCameraBlockEntity rbe && !rbe.hasSteelHousingUpgrade()) {
            key = ALUMINUM_PLATING_ID;
        }
        // When the plating block is not registered, the result is null and both callers use the
        // camera's own values.
        Block block = ForgeRegistries.BLOCKS.containsKey(key) ? ForgeRegistries.BLOCKS.getValue(key) : null;
        return block != null ? block.m_49966_() : null;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RsCameraBlockEntity(pos, state);
    }

    private static VoxelShape shapeFor(Direction facing) {
        // Any direction other than the four horizontal ones falls back to the NORTH shape.
        return switch (facing) {
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }
}
