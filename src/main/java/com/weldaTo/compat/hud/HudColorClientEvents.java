/*
 * Client-side right-click hook: when the player right-clicks a vehicle_control_node block while
 * holding either of the two configuration tools, it cancels the interaction with a SUCCESS result
 * and opens HudColorScreen for that block position. The server side of the same click is handled
 * by HudColorServerInteractHandler, which applies the same item and block checks.
 */
package com.weldaTo.compat.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class HudColorClientEvents {
    private static final ResourceLocation CONTROL_SHIFTER_ID = new ResourceLocation("valkyrien_warium", "control_shifter");
    private static final ResourceLocation MULTI_CONFIGURE_ID = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    private static final ResourceLocation CONTROL_NODE_BLOCK_ID = new ResourceLocation("valkyrien_warium", "vehicle_control_node");

    /**
     * Compares the registry id of the stack's item with id; a null key counts as no match.
     */
    private static boolean isItem(ItemStack stack, ResourceLocation id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(id);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        // Returns unless this is the client level, so the screen is only built on the client.
        if (!level.f_46443_) return;

        ItemStack held = e.getItemStack();
        if (!isItem(held, CONTROL_SHIFTER_ID) && !isItem(held, MULTI_CONFIGURE_ID)) return;

        BlockPos pos = e.getPos();
        Block block = level.m_8055_(pos).m_60734_();
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        if (blockId == null || !blockId.equals(CONTROL_NODE_BLOCK_ID)) return;

        // Cancelling stops the tool's own right-click use on the node, and SUCCESS reports the
        // click as handled.
        e.setCanceled(true);
        e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);

        Minecraft mc = Minecraft.m_91087_();
        // Opens the screen only when none is already shown; the click is cancelled either way.
        if (mc.f_91080_ == null) {
            mc.m_91152_(new HudColorScreen(pos));
        }
    }
}
