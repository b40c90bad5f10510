// Stand-in for Minecraft: only what this mod calls, kept plain. Data kept by a level's data storage, saved when dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);
    public void m_77762_() { standInSetDirty(true); }
    public void standInSetDirty(boolean dirty) { this.dirty = dirty; }
    public boolean standInIsDirty() { return dirty; }
}
