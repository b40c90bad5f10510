/*
 * Keeps, for each level, a map from a fuel input position to the set of drop tank positions linked
 * to it, stored as world saved data under one fixed name. get fetches the instance from the
 * level's data storage, or creates it: load reads an existing save and the no-argument constructor
 * makes a fresh one. link always marks the data dirty, while unlink and pruneInvalid do so only
 * when they removed something. pruneInvalid drops tank positions where the level returns no block
 * entity. The save method writes each input with its tank list, and load rebuilds the same map
 * from that layout.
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

public class DropTankLinkSavedData extends SavedData {
    private static final String TAG_ROOT = "WariumTacticsDropTankLinks";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_INPUT = "Input";
    private static final String TAG_TANKS = "Tanks";

    /**
     * Invariant: no input maps to an empty set, since unlink, pruneInvalid and load each remove or
     * skip an input whose set would be empty.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();

    public static DropTankLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DropTankLinkSavedData::load, DropTankLinkSavedData::new, TAG_ROOT);
    }

    public Set<BlockPos> getLinkedDropTanks(BlockPos inputPos) {
        // Returns the stored set itself, so later edits show through it; an unknown input gets an
        // immutable empty set, so callers must not add to the result.
        return links.getOrDefault(inputPos, Collections.emptySet());
    }

    public void link(BlockPos inputPos, BlockPos dropTankPos) {
        // Linking the same pair twice leaves the set unchanged but still marks the data dirty.
        links.computeIfAbsent(inputPos, key -> new HashSet<>()).add(dropTankPos);
        m_77762_();
    }

    public void unlink(BlockPos inputPos, BlockPos dropTankPos) {
        Set<BlockPos> set = links.get(inputPos);
        if (set == null) {
            return;
        }

        // Removing the last tank also drops the input key, which keeps the no-empty-set rule;
        // nothing is marked dirty when the tank was not linked.
        if (set.remove(dropTankPos)) {
            if (set.isEmpty()) {
                links.remove(inputPos);
            }
            m_77762_();
        }
    }

    public void pruneInvalid(ServerLevel level) {
        boolean dirty = false;
        Iterator<Map.Entry<BlockPos, Set<BlockPos>>> iterator = links.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Set<BlockPos>> entry = iterator.next();
            Set<BlockPos> tanks = entry.getValue();
            // A tank is dropped when the level lookup at its position returns null; the |= keeps
            // dirty true once any entry has changed.
            dirty |= tanks.removeIf(pos -> level.m_7702_(pos) == null);

            if (tanks.isEmpty()) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the entry set.
                iterator.remove();
                dirty = true;
            }
        }

        if (dirty) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Layout: each input becomes a compound holding its packed position under Input and a
        // Tanks list with one compound per tank, whose single key P holds the packed tank
        // position; load reads exactly this.
        ListTag entries = new ListTag();

        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128356_(TAG_INPUT, entry.getKey().m_121878_());

            ListTag tanks = new ListTag();
            for (BlockPos tankPos : entry.getValue()) {
                CompoundTag tankTag = new CompoundTag();
                tankTag.m_128356_("P", tankPos.m_121878_());
                tanks.add(tankTag);
            }

            entryTag.m_128365_(TAG_TANKS, tanks);
            entries.add(entryTag);
        }

        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }

    public static DropTankLinkSavedData load(CompoundTag tag) {
        DropTankLinkSavedData data = new DropTankLinkSavedData();

        // A tag without the Entries list, as in a fresh save, loads as an empty map.
        if (!tag.m_128425_(TAG_ENTRIES, 9)) {
            return data;
        }

        ListTag entries = tag.m_128437_(TAG_ENTRIES, 10);

        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entryTag = entries.m_128728_(i);
            BlockPos inputPos = BlockPos.m_122022_(entryTag.m_128454_(TAG_INPUT));
            Set<BlockPos> tanks = new HashSet<>();

            ListTag tanksTag = entryTag.m_128437_(TAG_TANKS, 10);
            for (int j = 0; j < tanksTag.size(); j++) {
                CompoundTag tankTag = tanksTag.m_128728_(j);
                tanks.add(BlockPos.m_122022_(tankTag.m_128454_("P")));
            }

            // Inputs whose tank list is empty are skipped, so the no-empty-set rule also holds
            // after loading.
            if (!tanks.isEmpty()) {
                data.links.put(inputPos, tanks);
            }
        }

        return data;
    }
}
