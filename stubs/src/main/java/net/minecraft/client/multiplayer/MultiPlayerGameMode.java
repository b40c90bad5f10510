// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.standin.StandInHost;

/** The client's side of player actions; here the integrated server's player is told directly. */
public class MultiPlayerGameMode {
    /**
     * Host: right click in the air: the held item's use on the client, then on the integrated server.
     * The client uses its own copy of the stack, since both sides share one inventory in this JVM.
     */
    public net.minecraft.world.InteractionResult standInUseItem(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        if (!stack.m_41619_()) {
            player.m_21008_(hand, stack.m_41777_());
            try { stack.m_41720_().m_7203_(player.m_9236_(), player, hand); } finally { player.m_21008_(hand, stack); }
        }
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.standInUseItem(hand) : net.minecraft.world.InteractionResult.PASS;
    }

    /** Host: right click on a block: the Forge event on the client (canceled there: it stops there), then the click on the integrated server. */
    public net.minecraft.world.InteractionResult standInUseItemOn(Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_());
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.standInUseItemOn(hand, hit) : net.minecraft.world.InteractionResult.PASS;
    }

    /** Stop using the held item, on the client and on the server. */
    public void m_105277_(Player player) {
        player.m_5810_();
        ServerPlayer server = StandInHost.clientPlayer();
        if (server != null) server.m_5810_();
    }
}
