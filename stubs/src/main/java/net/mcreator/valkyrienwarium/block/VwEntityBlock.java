// Stand-in for Valkyrien Warium: a Warium block with a block entity (its data lives in the entity's
// persistent data) whose server tick runs the block's procedure.
package net.mcreator.valkyrienwarium.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VwEntityBlock extends VwBlock implements EntityBlock {
    /** A block's procedure for one server tick. */
    public interface Tick { void run(Level level, BlockPos pos, BlockState state); }

    private final Tick tick;
    public final BlockEntityType<BlockEntity> blockEntityType = BlockEntityType.Builder.<BlockEntity>m_155273_(this::m_142194_, this).m_58966_(null);

    public VwEntityBlock(Tick tick) { this.tick = tick; }

    /** Its data reaches the client's copy (the update tag and packet carry the whole save). */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockEntity(blockEntityType, pos, state) {
            @Override public CompoundTag m_5995_() { return m_187482_(); }
            @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
        };
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return tick == null ? null : (l, p, s, be) -> { if (!l.f_46443_) tick.run(l, p, s); };
    }
}
