// Stand-in for Minecraft: only what this mod calls, kept plain.
// Besides the player's own state it holds the host's way of acting as a player: using an item on a
// block or in the air, as the game's interaction code does on the server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); this.f_8924_ = server; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public int standInNextContainerId() { containerCounter = containerCounter % 100 + 1; return containerCounter; }

    /** Right click on a block: the Forge event, then the block's use unless sneaking with an item, then the item's use on the block. */
    public InteractionResult standInUseItemOn(InteractionHand hand, BlockHitResult hit) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(this, hand, hit.m_82425_());
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        boolean bypass = m_6144_() && (!m_21205_().m_41619_() || !m_21206_().m_41619_());
        if (!bypass) {
            BlockState state = m_9236_().m_8055_(hit.m_82425_());
            InteractionResult r = state.m_60664_(m_9236_(), this, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41661_(new UseOnContext(this, hand, hit));
    }

    /** Right click in the air with the item in that hand. */
    public InteractionResult standInUseItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        if (r.m_19095_() != stack) m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }
}
