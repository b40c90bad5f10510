/*
 * Stores, per level, which warning block positions are linked to each control position, persisted
 * through the level's data storage under TAG_ROOT. Callers get the shared instance with get and
 * change it with link, unlink, remapPositions or pruneInvalidFor, each of which marks it dirty
 * after a change. The save method writes every non-empty entry as packed longs, and load turns
 * them back into sets.
 */
package com.weldaTo.compat.aws;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class MissileWarningLinkSavedData extends SavedData {
    private static final String TAG_ROOT = "WariumTacticsMissileWarningLinks";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_CONTROL = "Control";
    private static final String TAG_WARNINGS = "Warnings";

    /**
     * Entries emptied by unlink or pruneInvalidFor are removed, and load skips empty ones, so a
     * present key normally has at least one warning.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();

    public static MissileWarningLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MissileWarningLinkSavedData::load, MissileWarningLinkSavedData::new, TAG_ROOT);
    }

    /**
     * Returns the map's own set rather than a copy, or an immutable empty set for an unknown
     * control.
     */
    public Set<BlockPos> getLinkedWarnings(BlockPos controlPos) {
        return links.getOrDefault(controlPos, Collections.emptySet());
    }

    public void link(BlockPos controlPos, BlockPos warningPos) {
        links.computeIfAbsent(controlPos, p -> new HashSet<>()).add(warningPos.m_7949_());
        m_77762_();
    }

    /**
     * Matches by coordinates. The entry is dropped when its last warning goes, and nothing is
     * marked dirty if the pair was not linked.
     */
    public void unlink(BlockPos controlPos, BlockPos warningPos) {
        Set<BlockPos> warnings = links.get(controlPos);
        if (warnings == null) return;
        if (warnings.remove(warningPos)) {
            if (warnings.isEmpty()) links.remove(controlPos);
            m_77762_();
        }
    }

    /**
     * Shifts every stored position found in moved by delta, for controls and warnings alike: with
     * moved holding (0, 64, 0) and delta (10, 0, 0), that position becomes (10, 64, 0). Two
     * controls that land on the same position merge into one set.
     */
    public void remapPositions(Set<BlockPos> moved, BlockPos delta) {
        if (moved == null || moved.isEmpty() || delta == null) return;
        Map<BlockPos, Set<BlockPos>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            BlockPos control = remap(entry.getKey(), moved, delta);
            Set<BlockPos> warnings = remapped.computeIfAbsent(control, ignored -> new HashSet<>());
            for (BlockPos warning : entry.getValue()) warnings.add(remap(warning, moved, delta));
        }
        links.clear();
        links.putAll(remapped);
        m_77762_();
    }

    private static BlockPos remap(BlockPos pos, Set<BlockPos> moved, BlockPos delta) {
        return moved.contains(pos) ? pos.m_121955_(delta) : pos;
    }

    public void pruneInvalidFor(ServerLevel level, BlockPos controlPos) {
        Set<BlockPos> warnings = links.get(controlPos);
        if (warnings == null) return;
        boolean changed = false;
        // A control position that passes m_46805_ and whose block passes m_60795_ drops the whole
        // entry. Positions that fail m_46805_ are kept, for controls and warnings alike.
        if (level.m_46805_(controlPos) && level.m_8055_(controlPos).m_60795_()) {
            links.remove(controlPos);
            m_77762_();
            return;
        }
        changed = warnings.removeIf(p -> level.m_46805_(p) && level.m_8055_(p).m_60795_());
        if (warnings.isEmpty()) {
            links.remove(controlPos);
            changed = true;
        }
        if (changed) m_77762_();
    }

    public static MissileWarningLinkSavedData load(CompoundTag tag) {
        MissileWarningLinkSavedData data = new MissileWarningLinkSavedData();
        if (!tag.m_128425_(TAG_ENTRIES, Tag.TAG_LIST)) return data;
        ListTag entries = tag.m_128437_(TAG_ENTRIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            BlockPos control = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));
            ListTag warningTags = entry.m_128437_(TAG_WARNINGS, Tag.TAG_LONG);
            Set<BlockPos> warnings = new HashSet<>();
            for (int j = 0; j < warningTags.size(); j++) {
                // The list was requested with element type TAG_LONG, so each element read here is
                // a LongTag.
                warnings.add(BlockPos.m_122022_(((LongTag) warningTags.get(j)).m_7046_()));
            }
            if (!warnings.isEmpty()) data.links.put(control, warnings);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            CompoundTag out = new CompoundTag();
            out.m_128356_(TAG_CONTROL, entry.getKey().m_121878_());
            ListTag warnings = new ListTag();
            for (BlockPos pos : entry.getValue()) warnings.add(LongTag.m_128882_(pos.m_121878_()));
            out.m_128365_(TAG_WARNINGS, warnings);
            entries.add(out);
        }
        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }
}
