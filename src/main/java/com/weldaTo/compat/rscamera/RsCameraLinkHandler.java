/*
 * Defers camera linking done with a linker item. A right click on an RsCameraBlock while holding
 * either linker, whose tag holds a selected control position, queues a PendingLink, and the server
 * tick handler applies it later. Applying a link writes it to the level's RsCameraLinkSavedData,
 * stores the control position on the camera block entity and sends a block update. The PENDING
 * queue is the only state the two handlers share. An entry leaves it only once it is applied or
 * its camera block is gone.
 */
package com.weldaTo.compat.rscamera;

import java.util.Iterator;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public class RsCameraLinkHandler {

    private static final ResourceLocation LINKER_ID =
            new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID =
            new ResourceLocation("valkyrien_warium", "multi_linker_tool");

    /**
     * Compares the registry key of the stack's item with id; an item that has no registry key
     * never matches.
     */
    private static boolean isItem(ItemStack stack, ResourceLocation id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(id);
    }

    /**
     * Builds a BlockPos from the SelectedX, SelectedY and SelectedZ values in the stack's tag. It
     * returns null, and so no link is queued, when the tag is missing or any of the three keys is
     * absent.
     */
    private static BlockPos readSelectedControlPos(ItemStack held) {
        CompoundTag it = held.m_41783_();
        if (it != null && it.m_128441_("SelectedX") && it.m_128441_("SelectedY") && it.m_128441_("SelectedZ")) {
            return BlockPos.m_274561_(it.m_128459_("SelectedX"), it.m_128459_("SelectedY"), it.m_128459_("SelectedZ"));
        }

        return null;
    }

    /**
     * A link waiting to be applied. dim names the dimension so the tick handler can find the level
     * again, and fireTick is the earliest game time at which the link may be applied.
     */
    private record PendingLink(ResourceLocation dim, long fireTick, BlockPos controlPos, BlockPos cameraPos,
                               UUID playerId) {
    }

    /**
     * A concurrent queue, so the tick loop can remove entries through its iterator while clicks
     * keep adding new ones.
     */
    private static final Queue<PendingLink> PENDING = new ConcurrentLinkedQueue<>();

    /**
     * Runs at lowest priority, after other handlers of the same click. Off-hand events are
     * ignored, so one click queues at most one link.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        Level level = e.getLevel();
        if (level.f_46443_) return;

        Player player = e.getEntity();
        ItemStack held = e.getItemStack();
        BlockPos pos = e.getPos();

        boolean usingLinker = isItem(held, LINKER_ID) || isItem(held, MULTI_LINKER_ID);
        if (!usingLinker) return;

        if (!(level.m_8055_(pos).m_60734_() instanceof RsCameraBlock)) return;
        BlockPos control = readSelectedControlPos(held);
        if (control == null) return;

        // Only a ServerLevel queues anything. fireTick is one past the current game time: a click
        // at game time 1000 queues fireTick 1001, and the link is applied at the first tick end at
        // which the level's game time has reached 1001.
        if (level instanceof ServerLevel sl) {
            PENDING.add(new PendingLink(
                    sl.m_46472_().m_135782_(),
                    sl.m_46467_() + 1L,
                    control,
                    pos,
                    player.m_20148_()
            ));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Does its work only in the END phase, once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        Iterator<PendingLink> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingLink p = it.next();
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, p.dim));
            // An entry whose dimension is not loaded stays queued and is retried on later ticks,
            // and so does one whose fireTick has not been reached yet.
            if (level == null) continue;
            if (level.m_46467_() < p.fireTick) continue;

            // If the camera block has been removed in the meantime, the entry is dropped without
            // linking.
            if (!(level.m_8055_(p.cameraPos).m_60734_() instanceof RsCameraBlock)) {
                it.remove();
                continue;
            }

            RsCameraLinkSavedData links = RsCameraLinkSavedData.get(level);
            links.getLinkedCameras(p.controlPos).contains(p.cameraPos);

            // linkCamera records the pair in both the forward and the reverse map of the saved
            // data.
            links.linkCamera(p.controlPos, p.cameraPos);

            // Failures while updating the block entity are swallowed; the saved link stays and the
            // entry is still removed below.
            try {
                BlockEntity be = level.m_7702_(p.cameraPos);
                if (be instanceof RsCameraBlockEntity rbe) {
                    rbe.setLinkedControlPos(p.controlPos);
                    rbe.m_6596_();
                    // Reports the block as updated, passing the current state as both the old and
                    // the new state with flags 3, since only block entity data changed.
                    level.m_7260_(p.cameraPos, level.m_8055_(p.cameraPos), level.m_8055_(p.cameraPos), 3);
                }
            } catch (Throwable ignored) {
            }

            it.remove();
        }
    }
}
