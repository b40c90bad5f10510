/*
 * On the client, intercepts right-clicks on an RsCameraBlock made with either of two items
 * identified by registry ID. It cancels that item's normal use and opens RsCameraHudConfigScreen
 * for the clicked position. markClosed records the world time of a close, and clicks within 5
 * ticks after it are consumed without opening anything. That debounce depends on markClosed being
 * called when the screen closes.
 */
package com.weldaTo.compat.rscamera;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side: clicking an RS camera block with the control shifter or
 * multi configure tool opens the HUD config screen instead of the tool's
 * normal interaction.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraHudConfigClientEvents {

    /**
     * Matched by registry key only; if these items are not registered, no key equals them and the
     * handler never acts.
     */
    private static final ResourceLocation CONTROL_SHIFTER_ID =
            new ResourceLocation("valkyrien_warium", "control_shifter");
    private static final ResourceLocation MULTI_CONFIGURE_ID =
            new ResourceLocation("valkyrien_warium", "multi_configure_tool");

    /** Game time of the last screen close; reopening within 5 ticks is ignored. */
    private static long lastCloseGameTime = -9999L;

    private static boolean isConfigTool(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (key.equals(CONTROL_SHIFTER_ID) || key.equals(MULTI_CONFIGURE_ID));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        if (!level.f_46443_) return;

        if (!isConfigTool(e.getItemStack())) return;

        BlockPos pos = e.getPos();
        BlockState bs = level.m_8055_(pos);
        if (!(bs.m_60734_() instanceof RsCameraBlock)) return;

        // Cancel the normal tool interaction.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            long now = mc.f_91073_.m_46467_();
            // Closing at time 100 blocks clicks at 100–104, and 105 opens again. The initial −9999
            // never blocks. If world time is below the recorded close time, the window does not
            // apply.
            if (now >= lastCloseGameTime && now - lastCloseGameTime < 5) return;
        }
        if (mc.f_91080_ == null) {
            mc.m_91152_(new RsCameraHudConfigScreen(pos));
        }
    }

    /**
     * Stores the current world time as the close time; without a level it does nothing and keeps
     * the previous value.
     */
    public static void markClosed() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91073_ != null) {
            lastCloseGameTime = mc.f_91073_.m_46467_();
        }
    }
}
