/*
 * Links a drop fuel tank to a control block chosen with either of two linker tools. This happens
 * on a right-click where f_46443_ is false, with a tool whose NBT holds SelectedX/Y/Z, aimed at a
 * DROP_FUEL_TANK block. The control position is written into the tank entity's persistent data and
 * registered in DropFuelTankHudLinkSavedData, after the tank is removed from any control it was
 * linked to before. The event is then cancelled with SUCCESS, so the tank block's own use handling
 * does not run for that click.
 */
package com.weldaTo.compat.fuel;

import com.weldaTo.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
public class DropFuelTankHudLinkHandler {

    // Both linker tools are accepted; the selected control block is read from their NBT (SelectedX/Y/Z).
    private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID =
            new ResourceLocation("valkyrien_warium", "multi_linker_tool");

    private static final String KEY_SELECTED_X = "SelectedX";
    private static final String KEY_SELECTED_Y = "SelectedY";
    private static final String KEY_SELECTED_Z = "SelectedZ";

    private static boolean isLinkerTool(ItemStack stack) {
        // Matching is by registry id; a stack whose item has no registry key is not a linker.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && (id.equals(LINKER_ID) || id.equals(MULTI_LINKER_ID));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Links are stored only where f_46443_ is false, which is what lets the saved-data calls
        // below cast the level to ServerLevel.
        if (level.f_46443_) return;

        Player player = event.getEntity();
        ItemStack held = player.m_21120_(event.getHand());
        if (!isLinkerTool(held)) return;

        CompoundTag tag = held.m_41783_();
        // A tool with no tag, or without all three Selected keys, has no control chosen and the
        // click passes through untouched.
        if (tag == null) return;
        if (!tag.m_128441_(KEY_SELECTED_X) || !tag.m_128441_(KEY_SELECTED_Y)
                || !tag.m_128441_(KEY_SELECTED_Z)) {
            return;
        }

        BlockPos tankPos = event.getPos();
        BlockState tankState = level.m_8055_(tankPos);
        if (tankState.m_60734_() != ModBlocks.DROP_FUEL_TANK.get()) {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(tankPos);
        if (blockEntity instanceof DropFuelTankBlockEntity fuelTank) {
            // The selected coordinates are read as doubles and turned into a block position with
            // m_274561_.
            BlockPos controlPos = BlockPos.m_274561_(
                    tag.m_128459_(KEY_SELECTED_X),
                    tag.m_128459_(KEY_SELECTED_Y),
                    tag.m_128459_(KEY_SELECTED_Z));

            CompoundTag persistentData = fuelTank.getPersistentData();
            // alreadyLinked compares the stored packed HudControlPos with the new position;
            // re-clicking the same control neither unlinks it nor repeats the message.
            boolean alreadyLinked = persistentData.m_128441_("HudControlPos") && BlockPos.m_122022_(persistentData.m_128454_("HudControlPos")).equals(controlPos);
            // A tank shows on one control's HUD, so relinking drops it from the previous control.
            if (persistentData.m_128441_("HudControlPos") && !alreadyLinked) {
                DropFuelTankHudLinkSavedData.get((ServerLevel) level).unlink(BlockPos.m_122022_(persistentData.m_128454_("HudControlPos")), tankPos);
            }

            // HudControlPos holds the packed m_121878_ form, which is read back through m_122022_
            // above.
            persistentData.m_128356_("HudControlPos", controlPos.m_121878_());
            // Also store it as x,y,z.
            persistentData.m_128347_("HudControlX", controlPos.m_123341_());
            persistentData.m_128347_("HudControlY", controlPos.m_123342_());
            persistentData.m_128347_("HudControlZ", controlPos.m_123343_());
            fuelTank.m_6596_();

            // Register server-side so linked drop tanks can be found by control block.
            DropFuelTankHudLinkSavedData.get((ServerLevel) level).link(controlPos, tankPos);
            // link adds to a set, so linking the same pair twice leaves one entry; m_7260_ with
            // flag 3 follows the change to the entity.
            level.m_7260_(tankPos, tankState, tankState, 3);

            if (!alreadyLinked) {
                player.m_5661_(
                        Component.m_237113_("Linked Successfully!")
                                .m_130940_(ChatFormatting.GOLD),
                        true);
            }
            // Cancelling happens only inside the entity check, so a tank block without its entity
            // still gets normal handling.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
