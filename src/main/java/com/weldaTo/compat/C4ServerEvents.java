/*
 * Keeps C4Tracker in step with the world through Forge events. Login pushes the owner's charge
 * count without an announcement. The death of any living entity removes charges attached to it,
 * and a dying player also loses every charge they own. A living entity joining a server level
 * re-registers charges saved in its persistent data. Interacting with a living entity while
 * holding the C4 item starts arming at the highest priority and cancels the event.
 */
package com.weldaTo.compat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public final class C4ServerEvents {
    private C4ServerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            C4Tracker.syncCount(player.m_284548_(), player.m_20148_(), false);
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // For a dying player both branches run: first every charge they own is destroyed, then the
        // charges stuck to their own body are removed.
        if (event.getEntity() instanceof ServerPlayer player) {
            C4Tracker.destroyAll(player.m_284548_(), player.m_20148_());
        }
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_() instanceof ServerLevel level) {
            C4Tracker.removeAttachedTo(level, entity);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The tracker's maps are static and are cleared for each new server, so this rebuilds
        // their entries from the entity's saved NBT.
        if (event.getEntity() instanceof LivingEntity entity && event.getLevel() instanceof ServerLevel level) {
            C4Tracker.registerAttachedEntity(level, entity);
        }
    }

    /**
     * Runs at the highest priority and cancels the event with a result, so the interaction goes no
     * further once arming has started here.
     */
    @SuppressWarnings("null")
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onC4EntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!event.getItemStack().m_150930_(C4Content.c4Item())
                || !(event.getTarget() instanceof LivingEntity target) || !C4ArmingManager.canAttachTo(target)) {
            return;
        }

        // This mirrors C4Item's entity override: m_6672_ runs on both sides, while startEntity
        // runs only for a server player.
        event.getEntity().m_6672_(event.getHand());
        if (event.getEntity() instanceof ServerPlayer player) {
            C4ArmingManager.startEntity(player, target);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
    }
}
