// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    protected boolean f_58859_;
    private CompoundTag persistentData;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type; this.f_58858_ = pos.m_7949_(); this.blockState = state;
        if (!type.m_155262_(state) && !standInAnyBlock()) throw new IllegalStateException("Invalid block entity " + type + " state at " + pos + ", got " + state);
    }

    /** Host: true for a block entity class that other mods' blocks make for themselves (the type's block list is then not checked). */
    protected boolean standInAnyBlock() { return false; }
    public BlockEntityType<?> m_58903_() { return type; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void standInSetState(BlockState s) { blockState = s; }
    public boolean m_58898_() { return f_58857_ != null; }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; invalidateCaps(); }
    /** Forge: called when the block entity is put in a level. */
    public void onLoad() { }
    public void invalidateCaps() { }
    /**
     * This only raises a flag. Minecraft's version marks the chunk as needing to be saved and
     * updates neighbouring comparators.
     */
    public void m_6596_() { changed = true; }
    public boolean standInChanged() { return changed; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    /**
     * This is always empty here. Forge's version returns the capabilities attached to this block
     * entity.
     */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) { return net.minecraftforge.common.util.LazyOptional.empty(); }
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) { return getCapability(cap, null); }
    public void m_142466_(CompoundTag tag) { if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData"); }
    protected void m_183515_(CompoundTag tag) { if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_()); }
    /**
     * Unlike Minecraft, this writes no id or x, y and z entries, only what m_183515_ writes.
     */
    public final CompoundTag m_187480_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    /**
     * Unlike Minecraft, this writes no id entry.
     */
    public final CompoundTag m_187482_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { CompoundTag t = pkt.m_131708_(); if (t != null) m_142466_(t); }
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
}
