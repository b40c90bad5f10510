/*
 * Intercepts main-hand right clicks made with the crusty_chunks cable on the client. Clicking an
 * RsCameraBlock sends RsCameraAimSelectC2SPacket; clicking a block whose registry id
 * WeaponHudService knows sends RsCameraAimLinkC2SPacket. Either click is then cancelled with a
 * SUCCESS result. A shared static record drops a repeat of the same kind on the same position
 * within two game ticks, so repeated events for one target send only one packet.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.weapon.WeaponHudService;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side interception for RsCamera aiming.
 * <p>
 * Right click with a cable on a camera or weapon block is cancelled client-side and sent to the server.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraAimCableClientEvents {

    private static final ResourceLocation CABLE_ID = new ResourceLocation("crusty_chunks", "cable");

    // 0 = none, 1 = camera-select, 2 = weapon-link
    private static long rs$lastSendGameTime = -9999L;
    private static BlockPos rs$lastSendPos = null;
    private static int rs$lastSendKind = 0;

    /**
     * Returns true to suppress. Example: the last camera send was at tick 100 for pos P; a camera
     * click on P at tick 102 is suppressed, while one at 103 is sent and becomes the new record. A
     * tick earlier than the record never suppresses, and a different kind or position replaces the
     * record.
     */
    private static boolean rs$debounce(Level level, BlockPos pos, int kind) {
        if (level == null || pos == null) return false;
        long gt = level.m_46467_();
        if (gt >= rs$lastSendGameTime && gt - rs$lastSendGameTime <= 2 && kind == rs$lastSendKind && pos.equals(rs$lastSendPos)) {
            return true;
        }
        rs$lastSendGameTime = gt;
        rs$lastSendPos = pos.m_7949_();
        rs$lastSendKind = kind;
        return false;
    }

    /**
     * Compares the held item's registry id with CABLE_ID; an item with no id does not count as a
     * cable.
     */
    private static boolean isCable(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(CABLE_ID);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        // Off-hand events return here, so only one hand can send packets for a click.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;

        Minecraft mc = Minecraft.m_91087_();
        // Skips the event when no local player exists.
        if (mc == null || mc.f_91074_ == null) return;

        ItemStack held = e.getItemStack();
        if (!isCable(held)) return;

        Level level = e.getLevel();
        if (level == null) return;

        BlockPos pos = e.getPos();
        BlockState state = level.m_8055_(pos);
        if (state == null) return;

        // Select camera as "Position 1"
        if (state.m_60734_() instanceof RsCameraBlock) {
            if (rs$debounce(level, pos, 1)) return;

            ModNetworking.INSTANCE.sendToServer(new RsCameraAimSelectC2SPacket(pos));

            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Link weapon as "Position 2"
        ResourceLocation bid = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (bid != null && WeaponHudService.hasAbbrev(bid)) {
            if (rs$debounce(level, pos, 2)) return;

            ModNetworking.INSTANCE.sendToServer(new RsCameraAimLinkC2SPacket(pos));

            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
