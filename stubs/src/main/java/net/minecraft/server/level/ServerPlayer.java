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

    public final net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_ = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); this.f_8924_ = server; }

    public net.minecraft.server.PlayerAdvancements m_8960_() { return advancements; }

    private net.minecraft.world.entity.Entity camera;
    /** The entity whose view this player's client shows: the player itself unless set. */
    public net.minecraft.world.entity.Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(net.minecraft.world.entity.Entity e) { camera = e == null || e == this ? null : e; }
    /** Moves the player to the position in that level (changing level when it differs). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) { m_8127_(); m_9236_().standInRemove(this); level.m_7967_(this); }
        m_7678_(x, y, z, yRot, xRot);
    }
    /** Forge: whether the block is within reach (4.5 blocks from the eyes, plus padding). */
    public boolean canReach(net.minecraft.core.BlockPos pos, double padding) {
        double r = 4.5 + padding;
        return m_146892_().m_82557_(net.minecraft.world.phys.Vec3.m_82512_(pos)) < r * r;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** Each tick, as the game does, the open menu sends its changes. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_) f_36096_.m_38946_();
    }
    public int standInNextContainerId() { containerCounter = containerCounter % 100 + 1; return containerCounter; }

    /** The player breaks the block, as the game's survival break does: the Forge event (cancelable), the block's own
     *  playerWillDestroy, then the block is replaced by air. False if cancelled or nothing is there. */
    public boolean standInDestroyBlock(net.minecraft.core.BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60795_()) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(m_9236_(), pos, this))) return false;
        state.m_60734_().m_5707_(m_9236_(), pos, state, this);
        return m_9236_().m_46597_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
    }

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

    /** Right click on an entity: the Forge event, then the held item's use on a living target. */
    public InteractionResult standInInteractOn(net.minecraft.world.entity.Entity target, InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !(target instanceof net.minecraft.world.entity.LivingEntity living)) return InteractionResult.PASS;
        return stack.m_41720_().m_6880_(stack, this, living, hand);
    }

    /** Right click in the air with the item in that hand: the Forge event, then the item's use. */
    public InteractionResult standInUseItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem(this, hand);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        if (r.m_19095_() != stack) m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }

    /** Left click (the arm swing reaching the server): the held item may take the swing; otherwise the arm swings. */
    public boolean standInSwing(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && stack.m_41720_().onEntitySwing(stack, this)) return false;
        f_20911_ = true;
        f_20913_ = 0;
        return true;
    }
}
