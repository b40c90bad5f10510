/*
 * Turns this item into a remote camera viewer. linkToCamera stores a camera block position and a
 * dimension id in the stack's tag, and the use handler reads them back through getLinkedPos and
 * getLinkedDim. When used, the item toggles viewing: it ends an active view, or else checks that
 * the player is seated, that the link resolves to a loaded dimension matching the player's own,
 * and that an RsCameraBlock still stands there. It then asks RsCameraEntityManager for a camera
 * entity and passes player, vehicle, dimension, position and entity to
 * RsCameraViewState.startViewing.
 */
package com.weldaTo.compat.rscamera;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CameraControlCardItem extends Item {

    /**
     * These tag keys are shared by the writer and both readers, so renaming one makes cards linked
     * earlier read as unlinked.
     */
    private static final String TAG_LINKED_POS = "RsCamPos";
    private static final String TAG_LINKED_DIM = "RsCamDim";

    public CameraControlCardItem(Properties props) {
        super(props);
    }

    /**
     * No use animation plays while this item is used.
     */
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    private static final double EYE_TOP_Y = 0.90;
    private static final double EYE_BOTTOM_Y = -0.90;
    private static final double EYE_FRONT_OUT = 0.90; // forward offset
    private static final double EYE_FRONT_Y = 0.0;

    /**
     * The position is packed into one long and the dimension is stored as its id string, for
     * example "minecraft:overworld". A new link overwrites the old one, and a null stack, level or
     * position leaves the stack untouched.
     */
    public static void linkToCamera(ItemStack stack, ServerLevel level, BlockPos pos, ServerPlayer owner) {
        if (stack == null || pos == null || level == null) return;

        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_LINKED_POS, pos.m_121878_());
        tag.m_128359_(TAG_LINKED_DIM, level.m_46472_().m_135782_().toString());
    }

    /**
     * Returns null when the stack has no tag or no position key, which callers treat as unlinked.
     */
    public static BlockPos getLinkedPos(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        if (!tag.m_128441_(TAG_LINKED_POS)) return null;
        return BlockPos.m_122022_(tag.m_128454_(TAG_LINKED_POS));
    }

    public static ResourceLocation getLinkedDim(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        // A missing key reads as an empty string, which maps to null the same as an absent tag.
        String s = tag.m_128461_(TAG_LINKED_DIM);
        if (s == null || s.isEmpty()) return null;
        return ResourceLocation.m_135820_(s);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns here at once; every check and view change below runs with the
        // ServerPlayer.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        // Using the card while viewing ends the view before any link checks, so a card whose
        // camera is gone can still leave the view.
        if (RsCameraViewState.isViewing(sp)) {
            RsCameraViewState.stopViewing(sp);
            return InteractionResultHolder.m_19090_(stack);
        }

        // This check runs before the link lookups, so an unseated player gets this message even
        // with an unlinked card.
        if (!sp.m_20159_()) {
            sp.m_5661_(Component.m_237113_("You must be seated to use the camera."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        BlockPos linkPos = getLinkedPos(stack);
        ResourceLocation linkDim = getLinkedDim(stack);

        if (linkPos == null || linkDim == null) {
            sp.m_5661_(Component.m_237113_("This card is not linked to a camera."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Resolve target dim/level
        ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, linkDim);
        ServerLevel targetLevel = sp.f_8924_.m_129880_(dimKey);
        if (targetLevel == null) {
            sp.m_5661_(Component.m_237113_("Linked camera dimension is not available."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Camera must be in the player's dimension
        if (!sp.m_9236_().m_46472_().equals(dimKey)) {
            sp.m_5661_(Component.m_237113_("Camera must be in the same dimension."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Ensure block exists
        BlockState st = targetLevel.m_8055_(linkPos);
        if (!(st.m_60734_() instanceof RsCameraBlock)) {
            sp.m_5661_(Component.m_237113_("Linked camera block is missing."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Must be seated
        Entity vehicle = sp.m_20202_();
        if (vehicle == null) {
            sp.m_5661_(Component.m_237113_("You must be seated to use the camera."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Ensure camera entity
        RsRemoteCameraEntity camEnt = RsCameraEntityManager.ensure(targetLevel, linkPos, sp);
        if (camEnt == null) {
            sp.m_5661_(Component.m_237113_("Failed to ensure camera entity."), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // The vehicle the player sits on is passed to the view state along with the camera.
        RsCameraViewState.startViewing(sp, vehicle, dimKey, linkPos, camEnt);
        return InteractionResultHolder.m_19090_(stack);
    }


}
