// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.standin.StandInHost;

/** The client's side of player actions; here the integrated server's player is told directly. */
public class MultiPlayerGameMode {
    /** The use or attack key acts: Forge's event first; true if a listener canceled it (then nothing more happens). */
    private static boolean keyCanceled(boolean attack) {
        return MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(attack));
    }

    /**
     * Host: right click in the air: the use key's event, then the held item's use on the client, then on the integrated server.
     * The client uses its own copy of the stack, since both sides share one inventory in this JVM.
     */
    public net.minecraft.world.InteractionResult standInUseItem(Player player, net.minecraft.world.InteractionHand hand) {
        if (keyCanceled(false)) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        if (!stack.m_41619_()) {
            player.m_21008_(hand, stack.m_41777_());
            try { stack.m_41720_().m_7203_(player.m_9236_(), player, hand); } finally { player.m_21008_(hand, stack); }
        }
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null ? server.standInUseItem(hand) : net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Host: right click on a block: the use key's event, the Forge event on the client, then the click on the integrated
     * server, sent even when the client's event was canceled (the client then answers with its cancellation result).
     */
    public net.minecraft.world.InteractionResult standInUseItemOn(Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (keyCanceled(false)) return net.minecraft.world.InteractionResult.PASS;
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_());
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        ServerPlayer server = StandInHost.clientPlayer();
        net.minecraft.world.InteractionResult result = server != null ? server.standInUseItemOn(hand, hit) : net.minecraft.world.InteractionResult.PASS;
        return canceled ? event.getCancellationResult() : result;
    }

    /** Host: left click in the air: the attack key's event, then the arm swing reaching the integrated server; true if the arm swung. */
    public boolean standInAttack() {
        if (keyCanceled(true)) return false;
        ServerPlayer server = StandInHost.clientPlayer();
        return server != null && server.standInSwing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Stop using the held item, on the client and on the server. */
    public void m_105277_(Player player) {
        player.m_5810_();
        ServerPlayer server = StandInHost.clientPlayer();
        if (server != null) server.m_5810_();
    }
}
