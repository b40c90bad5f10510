/*
 * Server-side twin of the client right-click hook: when a player right-clicks a
 * vehicle_control_node while holding either configuration tool, the event is cancelled with a
 * SUCCESS result, so the tool's normal use does not run on the server. It opens nothing; the
 * settings themselves arrive through SetHudColorC2SPacket.
 */
package com.weldaTo.compat.hud;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public class HudColorServerInteractHandler {
    private static final ResourceLocation CONTROL_SHIFTER_ID = new ResourceLocation("valkyrien_warium", "control_shifter");
    private static final ResourceLocation MULTI_CONFIGURE_ID = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    private static final ResourceLocation CONTROL_NODE_BLOCK_ID = new ResourceLocation("valkyrien_warium", "vehicle_control_node");

    private static boolean isItem(ItemStack stack, ResourceLocation id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(id);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        if (level.f_46443_) return; // server side only
        Player player = e.getEntity();
        // Reads the stack from the player's hand named by the event, rather than the event's own
        // stack as the client hook does.
        ItemStack held = player.m_21120_(e.getHand());
        if (!(isItem(held, CONTROL_SHIFTER_ID) || isItem(held, MULTI_CONFIGURE_ID))) return;
        BlockPos pos = e.getPos();
        Block block = level.m_8055_(pos).m_60734_();
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        if (blockId == null || !blockId.equals(CONTROL_NODE_BLOCK_ID)) return;
        // Matches the client-side cancel, so both sides skip the tool's own action on the node.
        e.setCanceled(true);
        e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }
}
