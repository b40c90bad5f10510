/*
 * Client-side listener that opens the gravity screen when the player right-clicks a
 * valkyrien_warium rotor_shaft with one of three configure tools, and only while valkyrienskies
 * and valkyrien_warium are both loaded. The click is canceled with SUCCESS, so no other handling
 * of it follows on the client. isHoldingConfigureTool is also called by GravitySetC2SPacket on the
 * server to check either hand.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class GravityConfigFeature {
    private static final ResourceLocation ROTOR_SHAFT_ID = new ResourceLocation("valkyrien_warium", "rotor_shaft");

    private static final ResourceLocation CONFIG_TOOL_1 = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    private static final ResourceLocation CONFIG_TOOL_2 = new ResourceLocation("valkyrien_warium", "tool_configurer");
    private static final ResourceLocation CONFIG_TOOL_3 = new ResourceLocation("valkyrien_warium", "control_shifter");

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        // Only a client-side level continues, because only the client can show the screen.
        if (level == null || !level.f_46443_) {
            return;
        }

        if (!ModList.get().isLoaded("valkyrienskies")) {
            return;
        }

        if (!ModList.get().isLoaded("valkyrien_warium")) {
            return;
        }

        BlockPos pos = e.getPos();
        if (pos == null) {
            return;
        }

        // The rotor shaft is looked up by id on every click; if it is not registered, the click is
        // ignored.
        Block block = ForgeRegistries.BLOCKS.getValue(ROTOR_SHAFT_ID);
        if (block == null) {
            return;
        }

        if (!level.m_8055_(pos).m_60713_(block)) {
            return;
        }

        Player player = e.getEntity();
        if (player == null) {
            return;
        }

        // Only the hand that fired the event counts here, while isHoldingConfigureTool accepts
        // either hand.
        ItemStack held = player.m_21120_(e.getHand());
        if (!isConfigureTool(held)) {
            return;
        }

        e.setCancellationResult(InteractionResult.SUCCESS);
        e.setCanceled(true);

        GravityConfigClient.open(pos);
    }

    /**
     * Returns true if the main hand or the off hand holds any of the three tools; a null player
     * gives false.
     */
    static boolean isHoldingConfigureTool(Player player) {
        if (player == null) return false;
        return isConfigureTool(player.m_21120_(InteractionHand.MAIN_HAND))
                || isConfigureTool(player.m_21120_(InteractionHand.OFF_HAND));
    }

    /**
     * Empty stacks and items without a registry id never count as a tool.
     */
    private static boolean isConfigureTool(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }

        return id.equals(CONFIG_TOOL_1) || id.equals(CONFIG_TOOL_2) || id.equals(CONFIG_TOOL_3);
    }
}
