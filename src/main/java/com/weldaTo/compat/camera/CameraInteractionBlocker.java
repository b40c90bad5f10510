/*
 * Cancels block breaking and placing, block and item clicks, entity interaction and attacks for a
 * player while a remote view session is open. viewing() decides this from RsCameraViewState and
 * TvMissileViewState, and it returns false for any player that is not a ServerPlayer, so nothing
 * is cancelled for those. The item right-click handler lets CameraControlCardItem through while an
 * RS camera view is active.
 */
package com.weldaTo.compat.camera;

import com.weldaTo.compat.rscamera.CameraControlCardItem;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.tvmissile.TvMissileViewState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** When viewing a camera, block dangerous interactions (break, place, use, attack). */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CameraInteractionBlocker {
    private CameraInteractionBlocker() {}

    private static boolean viewing(Player player) {
        // Only the RS camera viewing flag and a non-null TV missile state count;
        // CameraViewState.isViewing is not consulted here.
        if (player instanceof ServerPlayer serverPlayer) {
            // Block interactions while remote sessions are in progress.
            return RsCameraViewState.isViewing(serverPlayer)
                || TvMissileViewState.get(serverPlayer) != null;
        }
        return false;
    }

    // --- Block interaction events
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (viewing(e.getEntity())) e.setCanceled(true);
    }
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (viewing(e.getEntity())) e.setCanceled(true);
    }
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        // Checked before viewing(): with an RS view open the card click is not cancelled, but
        // during a TV missile view with no RS view the card click is still cancelled.
        if (e.getEntity() instanceof ServerPlayer serverPlayer && RsCameraViewState.isViewing(serverPlayer)
            && e.getItemStack().m_41720_() instanceof CameraControlCardItem) {
            return; // card clicks pass through while viewing
        }
        if (viewing(e.getEntity())) e.setCanceled(true);
    }

    // --- Entity interaction events
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        if (viewing(e.getEntity())) e.setCanceled(true);
    }
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific e) {
        if (viewing(e.getEntity())) e.setCanceled(true);
    }

    // --- Attacks / world modifications
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent e) {
        if (viewing(e.getEntity())) e.setCanceled(true);
    }
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (viewing(e.getPlayer())) e.setCanceled(true);
    }
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        Entity ent = e.getEntity();
        // The place event can come from non-player entities, and those are never cancelled.
        if (ent instanceof Player p && viewing(p)) e.setCanceled(true);
    }
}
