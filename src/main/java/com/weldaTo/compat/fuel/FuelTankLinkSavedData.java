/*
 * Keeps, per level, a map from each control position to the set of tank positions linked to it,
 * stored as SavedData under the name "FuelTankLinks". get fetches the instance from the level's
 * data storage, loading it or creating an empty one. Each method that changes the map calls
 * m_77762_ so the change is saved. m_7176_ and load convert between the map and an NBT list.
 * remapPositions shifts links when blocks move, and the prune methods drop loaded tank positions
 * that no longer have a block entity.
 */
package com.weldaTo.compat.fuel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level SavedData for valkyrien_warium fuel-tank linker pairs.
 * Stores links as: control assembly position (long) -> linked tank positions (longs).
 */
public class FuelTankLinkSavedData extends SavedData {

    private static final String TAG_ROOT = "FuelTankLinks";

    private static final String TAG_ENTRIES = "Entries";

    private static final String TAG_CONTROL = "Control"; // long pos
    private static final String TAG_TANKS = "Tanks";   // list of compounds {P: long pos}

    /**
     * unlinkTank, the prune methods and load all remove or skip a control whose set becomes empty.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();

    public static FuelTankLinkSavedData get(ServerLevel level) {
        // Each ServerLevel has its own storage, so links are kept per dimension.
        return level.m_8895_().m_164861_(FuelTankLinkSavedData::load, FuelTankLinkSavedData::new, TAG_ROOT);

    }

    /**

     * Read-only view of the internal linkage map (do not mutate).

     */

    public Map<BlockPos, Set<BlockPos>> getLinksView() {

        // Only the outer map is wrapped; the sets inside are the live ones.
        return Collections.unmodifiableMap(this.links);

    }



    public Set<BlockPos> getLinkedTanks(BlockPos controlPos) {
        // Returns the stored set itself, not a copy, or an immutable empty set for a control with
        // no links.
        return links.getOrDefault(controlPos, Collections.emptySet());
    }

    public void linkTank(BlockPos controlPos, BlockPos tankPos) {
        // Adding a tank that is already linked leaves the set unchanged, but the data is still
        // marked for saving.
        links.computeIfAbsent(controlPos, k -> new HashSet<>()).add(tankPos);
        m_77762_();
    }

    public void unlinkTank(BlockPos controlPos, BlockPos tankPos) {
        Set<BlockPos> set = links.get(controlPos);
        if (set == null) return;
        // Saving is requested only when a tank was actually removed.
        if (set.remove(tankPos)) {
            if (set.isEmpty()) links.remove(controlPos);
            m_77762_();
        }
    }

    /**
     * Shifts every linked control/tank position that is contained in movedBlocks
     * by globalDelta; other positions stay as they are.
     */
    public void remapPositions(Set<BlockPos> movedBlocks, BlockPos globalDelta) {
        // Example: with tank (10,64,5) in movedBlocks and delta (0,0,16), the tank becomes
        // (10,64,21); a control not in movedBlocks keeps its key.
        if (movedBlocks == null || movedBlocks.isEmpty() || globalDelta == null) return;

        // A new map is built because the keys change, and rewriting keys while iterating over the
        // same map would fail.
        Map<BlockPos, Set<BlockPos>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Set<BlockPos>> e : links.entrySet()) {
            BlockPos controlOld = e.getKey();
            BlockPos controlNew = remap(controlOld, movedBlocks, globalDelta);

            // If two controls land on the same new position, their tank sets merge.
            Set<BlockPos> tanksNew = remapped.computeIfAbsent(controlNew, k -> new HashSet<>());
            for (BlockPos tankOld : e.getValue()) {
                tanksNew.add(remap(tankOld, movedBlocks, globalDelta));
            }
        }
        links.clear();
        links.putAll(remapped);
        m_77762_();
    }

    private static BlockPos remap(BlockPos p, Set<BlockPos> movedBlocks, BlockPos globalDelta) {
        // Membership is tested against the old positions, before any delta is applied.
        if (movedBlocks.contains(p)) return p.m_121955_(globalDelta);
        return p;
    }

    /** Drops links to loaded positions that no longer have a block entity. */
    public void pruneInvalidFor(ServerLevel level, BlockPos controlPos) {
        Set<BlockPos> tanks = links.get(controlPos);
        if (tanks == null || tanks.isEmpty()) return;

        // Positions that are not loaded are kept, since their block entity cannot be checked.
        boolean changed = tanks.removeIf(tp ->
                level.m_46805_(tp) && level.m_7702_(tp) == null
        );

        // An empty set is dropped even when nothing was removed on this call.
        if (tanks.isEmpty()) {
            links.remove(controlPos);
            changed = true;
        }
        if (changed) m_77762_();
    }

    /** Drops links to loaded positions that no longer have a block entity. */
    public void pruneInvalid(ServerLevel level) {
        // An explicit iterator is used so whole entries can be removed during the loop.
        Iterator<Map.Entry<BlockPos, Set<BlockPos>>> it = links.entrySet().iterator();
        boolean dirty = false;
        while (it.hasNext()) {
            Map.Entry<BlockPos, Set<BlockPos>> e = it.next();
            Set<BlockPos> tanks = e.getValue();

            if (tanks.removeIf(tp -> level.m_46805_(tp) && level.m_7702_(tp) == null)) {
                dirty = true;
            }
            if (tanks.isEmpty()) {
                it.remove();
                dirty = true;
            }
        }
        if (dirty) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Layout: Entries is a list of {Control: long, Tanks: list of {P: long}}.
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> e : links.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_(TAG_CONTROL, e.getKey().m_121878_());
            ListTag tanks = new ListTag();
            for (BlockPos tp : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.m_128356_("P", tp.m_121878_());
                tanks.add(t);
            }
            entry.m_128365_(TAG_TANKS, tanks);
            entries.add(entry);
        }
        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }

    public static FuelTankLinkSavedData load(CompoundTag tag) {
        FuelTankLinkSavedData data = new FuelTankLinkSavedData();
        // 9 = list tag, 10 = compound tag
        if (!tag.m_128425_(TAG_ENTRIES, 9)) return data;

        ListTag entries = tag.m_128437_(TAG_ENTRIES, 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            BlockPos control = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));
            Set<BlockPos> tanks = new HashSet<>();

            ListTag tanksTag = entry.m_128437_(TAG_TANKS, 10);
            for (int j = 0; j < tanksTag.size(); j++) {
                CompoundTag t = tanksTag.m_128728_(j);
                tanks.add(BlockPos.m_122022_(t.m_128454_("P")));
            }
            // Controls with no tanks are not restored.
            if (!tanks.isEmpty()) {
                data.links.put(control, tanks);
            }
        }

        return data;
    }
}
