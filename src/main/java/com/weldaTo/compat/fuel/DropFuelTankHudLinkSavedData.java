/*
 * Keeps, per level, which drop fuel tank positions are linked to each control block position, as a
 * map from control to a set of tank positions. get fetches or creates the level's instance under
 * TAG_ROOT, using load for stored data. link and unlink edit the map and call m_77762_ on each
 * change, and the two prune methods drop positions whose block state reports m_60795_. unlink, the
 * prune methods and load remove or skip a control whose set would be empty. m_7176_ writes the map
 * back as a list of control and tank-list entries.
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
import net.minecraft.nbt.LongTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DropFuelTankHudLinkSavedData extends SavedData {

    private static final String TAG_ROOT = "WariumTacticsDropFuelHudLinks";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_CONTROL = "Control";
    private static final String TAG_TANKS = "Tanks";

    /**
     * Keys and members are BlockPos values, so equal coordinates match and a tank appears at most
     * once per control.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();

    public static DropFuelTankHudLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                DropFuelTankHudLinkSavedData::load,
                DropFuelTankHudLinkSavedData::new,
                TAG_ROOT);
    }

    public Set<BlockPos> getLinkedDropTanks(BlockPos controlPos) {
        // Returns the stored set itself, or an immutable empty set for an unknown control.
        return links.getOrDefault(controlPos, Collections.emptySet());
    }

    public void link(BlockPos controlPos, BlockPos dropTankPos) {
        // computeIfAbsent creates the set on the first link. The same tank can sit in several
        // controls' sets, since only the link handler removes it from its old one.
        links.computeIfAbsent(controlPos, p -> new HashSet<>()).add(dropTankPos);
        m_77762_();
    }

    public void unlink(BlockPos controlPos, BlockPos dropTankPos) {
        Set<BlockPos> set = links.get(controlPos);
        if (set == null) return;
        // m_77762_ is called only when the tank was actually in the set.
        if (set.remove(dropTankPos)) {
            if (set.isEmpty()) {
                links.remove(controlPos);
            }
            m_77762_();
        }
    }

    /** Remove link entries for a given control-block if it is now air, and linked tanks that are now air. */
    public void pruneInvalidFor(ServerLevel level, BlockPos controlPos) {
        Set<BlockPos> tanks = links.get(controlPos);
        if (tanks == null) return;

        boolean changed = false;
        // A control counts as gone only if m_46805_ holds for it and its state gives m_60795_;
        // otherwise its entry stays. When it goes, its whole entry goes with it, linked tanks
        // included.
        if (level.m_46805_(controlPos) && level.m_8055_(controlPos).m_60795_()) {
            links.remove(controlPos);
            m_77762_();
            return;
        }

        // Tanks are tested the same way; if removing them empties the set, the control entry is
        // dropped too.
        changed = tanks.removeIf(p -> level.m_46805_(p) && level.m_8055_(p).m_60795_());
        if (tanks.isEmpty()) {
            links.remove(controlPos);
            changed = true;
        }
        if (changed) m_77762_();
    }

    public void pruneInvalid(ServerLevel level) {
        boolean dirty = false;
        // The explicit iterator lets entries be removed while walking the map without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, Set<BlockPos>>> it = links.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Set<BlockPos>> entry = it.next();
            BlockPos controlPos = entry.getKey();
            // If control block is gone, drop it.
            if (level.m_46805_(controlPos) && level.m_8055_(controlPos).m_60795_()) {
                it.remove();
                dirty = true;
                continue;
            }
            Set<BlockPos> tanks = entry.getValue();
            if (tanks.removeIf(p -> level.m_46805_(p) && level.m_8055_(p).m_60795_())) {
                dirty = true;
            }
            if (tanks.isEmpty()) {
                it.remove();
                dirty = true;
            }
        }
        // One m_77762_ call covers every change found in the pass.
        if (dirty) m_77762_();
    }

    public static DropFuelTankHudLinkSavedData load(CompoundTag tag) {
        DropFuelTankHudLinkSavedData data = new DropFuelTankHudLinkSavedData();
        // Reads Entries as a list of compounds, each holding a packed Control long and a Tanks
        // list of longs, the layout m_7176_ writes.
        ListTag entries = tag.m_128437_(TAG_ENTRIES, net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            BlockPos control = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));
            ListTag tanks = entry.m_128437_(TAG_TANKS, net.minecraft.nbt.Tag.TAG_LONG);
            Set<BlockPos> set = new HashSet<>();
            for (int j = 0; j < tanks.size(); j++) {
                // Each long is unpacked with m_122022_, matching the m_121878_ packing used on
                // save.
                set.add(BlockPos.m_122022_(((LongTag) tanks.get(j)).m_7046_()));
            }
            // Entries with no tanks are skipped so the map holds no empty sets.
            if (!set.isEmpty()) {
                data.links.put(control, set);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            CompoundTag control = new CompoundTag();
            // Each control becomes one compound; a control with two tanks writes Control plus a
            // two-element Tanks list.
            control.m_128356_(TAG_CONTROL, entry.getKey().m_121878_());
            ListTag tanks = new ListTag();
            for (BlockPos p : entry.getValue()) {
                tanks.add(LongTag.m_128882_(p.m_121878_()));
            }
            control.m_128365_(TAG_TANKS, tanks);
            entries.add(control);
        }
        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }
}
