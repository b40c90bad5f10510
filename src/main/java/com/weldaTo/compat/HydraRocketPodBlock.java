/*
 * A horizontally facing block that owns a HydraRocketPodBlockEntity and sends player clicks and
 * redstone changes to it. A right-click with either valkyrien_warium tool cycles the fire mode. A
 * click with rocket ammo loads one round when the type matches and there is room, and an empty
 * hand unloads one round. Feedback goes to the player's action bar. The firing sequence starts
 * only on a rising redstone edge, tracked by the block entity's powered flag, and removing the
 * block drops any stored ammo.
 */
package com.weldaTo.compat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The block holds no state of its own besides FACING; ammo, fire mode and the powered flag all
 * live in the block entity.
 */
public class HydraRocketPodBlock extends Block implements EntityBlock {

    /**
     * Reuses the shared horizontal facing property, so the rotate and mirror overrides below work
     * through the usual direction helpers.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * The tools are matched by registry key rather than by class, so this block needs no
     * compile-time link to the mod that provides them.
     */
    private static final ResourceLocation ATTACHMENT_TOOL_ID = new ResourceLocation("valkyrien_warium", "vehicular_wrench");
    private static final ResourceLocation MULTI_ATTACHMENT_TOOL_ID =
            new ResourceLocation("valkyrien_warium", "multi_attatchment_tool");

    public HydraRocketPodBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                        .m_60913_(5.0F, 15.0F)
                        .m_60918_(SoundType.f_56743_)
                        .m_60999_());
        // NORTH is only the default; placement below replaces it with a direction taken from the
        // placement context.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here, or every m_61124_(FACING, …) call on this block's states
        // would throw.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HydraRocketPodBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker where f_46443_ is set, or for any other block entity type, so
        // serverTick never runs there.
        if (level.f_46443_ || type != HydraRocketContent.HYDRA_ROCKET_POD_BLOCK_ENTITY.get()) {
            return null;
        }

        // The instanceof guard keeps the unchecked generic ticker from being handed some other
        // block entity.
        return (lvl, pos, blockState, be) -> {
            if (be instanceof HydraRocketPodBlockEntity pod) {
                HydraRocketPodBlockEntity.serverTick(lvl, pos, blockState, pod);
            }
        };
    }

    /**
     * The checks run in a fixed order: no pod entity means PASS, then tool, then ammo, then empty
     * hand, and anything else is PASS. Server-only work happens after the f_46443_ checks, so the
     * client merely predicts the result.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof HydraRocketPodBlockEntity pod)) {
            return InteractionResult.PASS;
        }

        // The tool is tested before the ammo type, so holding a tool always cycles the mode and
        // never loads.
        if (isAttachmentTool(stack)) {
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }

            // cycleFireMode both advances the mode and returns the new one, which the message then
            // shows.
            HydraRocketPodBlockEntity.FireMode mode = pod.cycleFireMode();
            level.m_5594_(null, pos, SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.8F, 1.0F);
            player.m_5661_(
                    Component.m_237113_("Mosquito fire mode: " + mode.getDisplayName()).m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }

        // fromStack yields NONE for any stack that is not a rocket, including an empty one.
        HydraRocketPodBlockEntity.AmmoType heldAmmoType = HydraRocketPodBlockEntity.AmmoType.fromStack(stack);

        // The client returns SUCCESS exactly where the server would act (ammo or empty hand), so
        // the swing plays; any other item gets PASS.
        if (level.f_46443_) {
            if (stack.m_41619_() || heldAmmoType != HydraRocketPodBlockEntity.AmmoType.NONE) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        if (heldAmmoType != HydraRocketPodBlockEntity.AmmoType.NONE) {
            // The type check comes first, so mixing rocket types gets its own message instead of
            // the generic full-pod one.
            if (!pod.canSwitchTo(heldAmmoType)) {
                player.m_5661_(
                        Component.m_237113_("Pod loaded with " + pod.getAmmoType().getDisplayName()
                                + "s. Unload first to switch ammo types.").m_130940_(ChatFormatting.RED),
                        true);
                return InteractionResult.CONSUME;
            }
            // A false result here is reported as a count against a fixed 19, e.g. "Hydra Rockets:
            // 19/19".
            if (!pod.loadOne(heldAmmoType)) {
                player.m_5661_(
                        Component.m_237113_(pod.getAmmoType().getDisplayName() + "s: " + pod.getAmmoCount() + "/19")
                                .m_130940_(ChatFormatting.RED),
                        true);
                return InteractionResult.CONSUME;
            }

            // One item is consumed only after a successful load, so rejected clicks cost nothing;
            // players with the f_35937_ ability flag keep the item.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }

            level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 0.7F, 1.1F);
            player.m_5661_(
                    Component.m_237113_("Loaded " + heldAmmoType.getDisplayName() + " — " + pod.getAmmoCount() + "/19")
                            .m_130940_(ChatFormatting.GOLD),
                    true);
            return InteractionResult.CONSUME;
        }

        // The empty-hand branch is the only way to unload by hand; holding any non-ammo, non-tool
        // item falls through to PASS.
        if (stack.m_41619_()) {
            ItemStack unloaded = pod.unloadOne();
            if (unloaded.m_41619_()) {
                player.m_5661_(Component.m_237113_("Pod Empty — 0/19").m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }

            // The name is taken first, as the inventory empties the stack it takes. If the
            // inventory cannot take the round it is dropped, so ammo is never lost on unload.
            String name = unloaded.m_41786_().getString();
            if (!player.m_36356_(unloaded)) {
                player.m_36176_(unloaded, false);
            }

            level.m_5594_(null, pos, SoundEvents.f_12016_, SoundSource.BLOCKS, 0.7F, 1.0F);
            player.m_5661_(
                    Component.m_237113_("Unloaded " + name + " — " + pod.getAmmoCount() + "/19")
                            .m_130940_(ChatFormatting.YELLOW),
                    true);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Checks power only when a different block became this pod, so a pod placed on an already
     * powered spot fires at once.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!level.f_46443_ && !oldState.m_60713_(state.m_60734_())) {
            this.updatePoweredState((ServerLevel) level, pos, state);
        }
    }

    /**
     * Any neighbor change rechecks power; updatePoweredState itself filters this down to signal
     * edges.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (!level.f_46443_) {
            this.updatePoweredState((ServerLevel) level, pos, state);
        }
    }

    /**
     * Edge detection: going from unpowered to powered sets the flag and fires once; further
     * updates while powered do nothing; losing power clears the flag so the next signal can fire
     * again.
     */
    private void updatePoweredState(ServerLevel level, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof HydraRocketPodBlockEntity pod)) {
            return;
        }

        boolean isPoweredNow = level.m_276867_(pos);
        if (isPoweredNow && !pod.isRedstonePowered()) {
            // The flag is set before firing and stays set whatever the result, so a failed attempt
            // does not retry until the signal drops and returns.
            pod.setRedstonePowered(true);

            HydraRocketPodBlockEntity.FireResult result = pod.beginFiringSequence(level, pos, state);
            // Only MISSING_CHAMBERS gets a message; any other FireResult is silent here.
            if (result == HydraRocketPodBlockEntity.FireResult.MISSING_CHAMBERS) {
                HydraRocketPodBlockEntity.notifyNearbyPlayers(level, pos,
                        Component.m_237113_("Unable to fire. Need one Mosquito chamber behind the pod").m_130940_(ChatFormatting.RED));
            }
        } else if (!isPoweredNow && pod.isRedstonePowered()) {
            pod.setRedstonePowered(false);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Ammo drops only when the block is replaced by a different block, so same-block state
        // changes keep the rounds; super runs afterwards, so the block entity is still present for
        // dropAmmo.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof HydraRocketPodBlockEntity pod) {
                pod.dropAmmo();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    private static boolean isAttachmentTool(ItemStack stack) {
        // The empty check comes first, so an empty hand is never treated as a tool.
        if (stack.m_41619_()) {
            return false;
        }

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return ATTACHMENT_TOOL_ID.equals(key) || MULTI_ATTACHMENT_TOOL_ID.equals(key);
    }
}
