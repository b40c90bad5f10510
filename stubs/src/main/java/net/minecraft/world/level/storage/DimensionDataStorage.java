// Stand-in for Minecraft: only what this mod calls, kept plain.
// A level's named saved data: loaded from the last saved tag on first use, else created; standInSave writes the dirty ones back.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new LinkedHashMap<>();
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = loaded.get(name);
        if (d == null) {
            CompoundTag tag = saved.get(name);
            d = tag != null ? load.apply(tag.m_128469_("data").m_6426_()) : create.get();
            loaded.put(name, d);
        }
        return (T) d;
    }

    /** Host: saves every dirty data as the game does on world save. */
    public void standInSave() {
        loaded.forEach((name, d) -> {
            if (!d.standInIsDirty() && saved.containsKey(name)) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", d.m_7176_(new CompoundTag()));
            saved.put(name, root);
            d.standInSetDirty(false);
        });
    }
    /** Host: forgets the loaded objects, so the next use loads them from what was saved (a world reload). */
    public void standInUnload() { loaded.clear(); }
    public CompoundTag standInSaved(String name) { return saved.get(name); }
}
