/*
 * Links an advanced warning system block to a control position when a player right-clicks the
 * block with a linker tool that already holds a selected position. On the server it records the
 * control position in the block entity's persistent data and in MissileWarningLinkSavedData, which
 * MissileWarningHudService reads to build HUD snapshots. It then cancels the interaction so no
 * other use action follows. Any failed precondition returns without cancelling, leaving the click
 * to its normal handling.
 */
package com.weldaTo.compat.aws;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public final class MissileWarningLinkHandler {
    private MissileWarningLinkHandler() {}

    private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID = new ResourceLocation("valkyrien_warium", "multi_linker_tool");
    private static final ResourceLocation ADVANCED_WARNING_SYSTEM = new ResourceLocation("valkyrien_warium", "advanced_warning_system");

    private static final String KEY_SELECTED_X = "SelectedX";
    private static final String KEY_SELECTED_Y = "SelectedY";
    private static final String KEY_SELECTED_Z = "SelectedZ";

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Forge fires this event once per hand, so checking only the main hand keeps one click
        // from linking twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = event.getLevel();
        if (level.f_46443_) return;

        ItemStack held = event.getItemStack();
        if (!isLinkerTool(held)) return;

        CompoundTag itemTag = held.m_41783_();
        // All three selected coordinates must be present; a tool with no selection leaves the
        // click alone.
        if (itemTag == null || !itemTag.m_128441_(KEY_SELECTED_X) || !itemTag.m_128441_(KEY_SELECTED_Y) || !itemTag.m_128441_(KEY_SELECTED_Z)) return;

        BlockPos warningPos = event.getPos();
        BlockState state = level.m_8055_(warningPos);
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (!ADVANCED_WARNING_SYSTEM.equals(blockId)) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity blockEntity = level.m_7702_(warningPos);
            if (blockEntity == null) return;

            BlockPos controlPos = BlockPos.m_274561_(
                    itemTag.m_128459_(KEY_SELECTED_X),
                    itemTag.m_128459_(KEY_SELECTED_Y),
                    itemTag.m_128459_(KEY_SELECTED_Z)
            );

            CompoundTag persistentData = blockEntity.getPersistentData();
            // Compares the stored packed position with the selected one, so repeated clicks on the
            // same pair skip both the unlink and the chat message.
            boolean alreadyLinked = persistentData.m_128441_("HudControlPos") && BlockPos.m_122022_(persistentData.m_128454_("HudControlPos")).equals(controlPos);
            // A block follows one control, so relinking drops it from the previous control's entry.
            if (persistentData.m_128441_("HudControlPos") && !alreadyLinked) {
                MissileWarningLinkSavedData.get(serverLevel).unlink(BlockPos.m_122022_(persistentData.m_128454_("HudControlPos")), warningPos);
            }
            // The packed long is what this handler reads back; the separate X, Y and Z values are
            // written alongside it.
            persistentData.m_128356_("HudControlPos", controlPos.m_121878_());
            persistentData.m_128347_("HudControlX", controlPos.m_123341_());
            persistentData.m_128347_("HudControlY", controlPos.m_123342_());
            persistentData.m_128347_("HudControlZ", controlPos.m_123343_());
            blockEntity.m_6596_();

            // Called even when the pair is already linked; the set in the saved data ignores the
            // duplicate.
            MissileWarningLinkSavedData.get(serverLevel).link(controlPos, warningPos);
            // Flag 3 notifies neighbours and sends the block to clients.
            level.m_7260_(warningPos, state, state, 3);

            Player player = event.getEntity();
            if (!alreadyLinked) {
                player.m_5661_(Component.m_237113_("Link Succesful!").m_130940_(ChatFormatting.GOLD), true);
            }

            // Cancelling with SUCCESS stops the block's own right-click action once a link is
            // made.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static boolean isLinkerTool(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return LINKER_ID.equals(id) || MULTI_LINKER_ID.equals(id);
    }
}
