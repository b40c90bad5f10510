// Stand-in for Minecraft: only what this mod calls, kept plain. Places its block where the player clicks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; block.standInSetItem(this); }

    public Block m_40614_() { return block; }
    @Override public String m_5524_() { return block.m_7705_(); }

    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (!level.m_8055_(pos).standInCanBeReplaced(place)) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(place);
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL;
        BlockState before = level.m_8055_(pos);
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        ItemStack stack = place.m_43722_();
        // A stack carrying "BlockEntityTag" gives that data to the placed block entity.
        net.minecraft.nbt.CompoundTag beTag = stack.m_41737_("BlockEntityTag");
        net.minecraft.world.level.block.entity.BlockEntity be = beTag == null ? null : level.m_7702_(pos);
        if (be != null) be.m_142466_(beTag);
        block.m_6402_(level, pos, level.m_8055_(pos), player, stack);
        // Forge: a placement on the server is announced; a canceled one is taken back.
        if (!level.f_46443_ && net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, player))) {
            level.m_7731_(pos, before, 11);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
