/*
 * Handles server-side right-clicks with either valkyrien_warium linker item whose NBT holds a
 * selected position, and binds the clicked crusty_chunks fuel tank to that control position. The
 * link is written in two places: into the tank block entity's persistent data (as X/Y/Z doubles
 * and as a packed long) and into the level's FuelTankLinkSavedData. A tank that was linked to a
 * different control, recorded as a packed long, is first removed from that control in the saved
 * data. The click is cancelled with SUCCESS, so nothing else handles it.
 */
package com.weldaTo.compat.fuel;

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
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public class FuelTankLinkHandler {

    private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID = new ResourceLocation("valkyrien_warium", "multi_linker_tool");
    private static final String KEY_SELECTED_X = "SelectedX";
    private static final String KEY_SELECTED_Y = "SelectedY";
    private static final String KEY_SELECTED_Z = "SelectedZ";

    private static boolean isLinkerTool(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && (id.equals(LINKER_ID) || id.equals(MULTI_LINKER_ID));
    }

    private static boolean isCrustyChunksFuelTank(Level level, BlockPos pos, BlockEntity be) {
        if (be == null) return false;
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        // Only blocks in the crusty_chunks namespace qualify.
        if (blockId == null || !"crusty_chunks".equals(blockId.m_135827_())) return false;
        boolean hasFluid = be.getCapability(ForgeCapabilities.FLUID_HANDLER).isPresent();
        if (!hasFluid) return false;
        // The path only has to contain both substrings, in any order, so "tank_fuel" would match
        // as well as "fuel_tank".
        String path = blockId.m_135815_().toLowerCase();
        return path.contains("fuel") && path.contains("tank");
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // Client-side clicks return at once, so links are only recorded on the server.
        if (level.f_46443_) return;

        Player player = event.getEntity();
        ItemStack held = player.m_21120_(event.getHand());
        if (!isLinkerTool(held)) return;

        CompoundTag tag = held.m_41783_();
        if (tag == null) return;
        // All three selection keys are required; without them the click passes through unhandled.
        if (!tag.m_128441_(KEY_SELECTED_X) || !tag.m_128441_(KEY_SELECTED_Y) || !tag.m_128441_(KEY_SELECTED_Z)) return;

        BlockPos tankPos = event.getPos();
        BlockEntity be = level.m_7702_(tankPos);
        if (!isCrustyChunksFuelTank(level, tankPos, be)) return;

        // The control position is built from the selection coordinates stored as doubles.
        BlockPos controlPos = BlockPos.m_274561_(
                tag.m_128459_(KEY_SELECTED_X),
                tag.m_128459_(KEY_SELECTED_Y),
                tag.m_128459_(KEY_SELECTED_Z)
        );

        CompoundTag beTag = be.getPersistentData();
        boolean alreadyLinked = false;
        // The packed long is checked first; the X/Y/Z doubles are consulted only when it is
        // absent.
        if (beTag.m_128441_("ControlPos")) {
            alreadyLinked = BlockPos.m_122022_(beTag.m_128454_("ControlPos")).equals(controlPos);
            // A tank feeds one control, so relinking drops it from the previous control's tanks.
            if (!alreadyLinked) FuelTankLinkSavedData.get((ServerLevel) level).unlinkTank(BlockPos.m_122022_(beTag.m_128454_("ControlPos")), tankPos);
        } else if (beTag.m_128441_("ControlX") && beTag.m_128441_("ControlY") && beTag.m_128441_("ControlZ")) {
            // Each stored double is floored before comparison, so a stored 12.7 matches block x
            // 12.
            alreadyLinked =
                    (int) Math.floor(beTag.m_128459_("ControlX")) == controlPos.m_123341_()
                            && (int) Math.floor(beTag.m_128459_("ControlY")) == controlPos.m_123342_()
                            && (int) Math.floor(beTag.m_128459_("ControlZ")) == controlPos.m_123343_();
        }

        // Both formats are written so either reading path below finds the new control on the next
        // click.
        beTag.m_128347_("ControlX", controlPos.m_123341_());
        beTag.m_128347_("ControlY", controlPos.m_123342_());
        beTag.m_128347_("ControlZ", controlPos.m_123343_());
        beTag.m_128356_("ControlPos", controlPos.m_121878_());
        // Marks the block entity changed so the new persistent data is saved.
        be.m_6596_();

        // Relinking the same pair is harmless because the saved data stores tanks in a set.
        FuelTankLinkSavedData.get((ServerLevel) level).linkTank(controlPos, tankPos);

        BlockState state = level.m_8055_(tankPos);
        // The old and new states are the same here; the call only pushes a block update to
        // clients.
        level.m_7260_(tankPos, state, state, 3);

        // A click that repeats an existing link stays silent but is still cancelled below.
        if (!alreadyLinked) {
            player.m_5661_(
                    Component.m_237113_("Link Succesful!").m_130940_(ChatFormatting.GOLD),
                    true
            );
        }

        // Cancelling stops the linker's own item or block interaction from running on this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
