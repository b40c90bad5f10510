/*
 * Keeps a persistent per-level map from control block positions to the camera positions linked to
 * them, plus a reverse map from each camera to its control. Each mutating method (linkCamera,
 * unlinkCamera, remapPositions) updates both maps and then calls m_77762_. m_7176_ writes only the
 * forward map, so on reload load derives the reverse map from it. Positions are stored as packed
 * longs.
 */
package com.weldaTo.compat.rscamera;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class RsCameraLinkSavedData extends SavedData {

    private static final String TAG_ROOT = "WariumTacticsRsCameraLinks";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_CONTROL = "Control";
    private static final String TAG_CAMERAS = "Cameras";

    /**
     * Forward map from control to cameras. unlinkCamera removes sets that become empty, and empty
     * sets are never saved.
     */
    private final Map<BlockPos, Set<BlockPos>> links = new HashMap<>();
    /**
     * Reverse map. linkCamera overwrites any control recorded earlier for a camera, so it holds
     * the latest control.
     */
    private final Map<BlockPos, BlockPos> cameraToControl = new HashMap<>();

    /**
     * Fetches this level's instance from its data storage under TAG_ROOT, using load when stored
     * data exists and the no-argument constructor otherwise.
     */
    public static RsCameraLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                RsCameraLinkSavedData::load,
                RsCameraLinkSavedData::new,
                TAG_ROOT
        );
    }

    /**
     * Returns the stored set itself, not a copy, or an immutable empty set when the control has no
     * links.
     */
    public Set<BlockPos> getLinkedCameras(BlockPos controlPos) {
        return links.getOrDefault(controlPos, Collections.emptySet());
    }

    /**
     * HashSet order is unspecified, so when there are several cameras the one returned is
     * arbitrary and does not follow link order.
     */
    public BlockPos getFirstLinkedCamera(BlockPos controlPos) {
        Set<BlockPos> s = links.get(controlPos);
        if (s == null || s.isEmpty()) return null;
        return s.iterator().next();
    }

    /**
     * Only the outer map is read-only; the inner sets are the live stored ones.
     */
    public Map<BlockPos, Set<BlockPos>> getLinksView() {
        return Collections.unmodifiableMap(links);
    }

    public BlockPos getLinkedControlForCamera(BlockPos cameraPos) {
        return cameraToControl.get(cameraPos);
    }

    public void linkCamera(BlockPos controlPos, BlockPos cameraPos) {
        links.computeIfAbsent(controlPos, k -> new HashSet<>()).add(cameraPos);
        cameraToControl.put(cameraPos, controlPos);
        m_77762_();
    }

    /**
     * The reverse entry is removed only if it still points to this control, so a camera that was
     * relinked elsewhere keeps its newer mapping.
     */
    public void unlinkCamera(BlockPos controlPos, BlockPos cameraPos) {
        Set<BlockPos> set = links.get(controlPos);
        if (set == null) return;

        set.remove(cameraPos);
        cameraToControl.remove(cameraPos, controlPos);

        if (set.isEmpty()) {
            links.remove(controlPos);
        }

        m_77762_();
    }

    /**
     * Shifts each stored position contained in moved by delta and leaves all other positions as
     * they are. For example, with moved = {(0,64,0)} and delta = (5,0,0), a camera at (0,64,0)
     * becomes (5,64,0) while a control at (1,64,0) stays put. Controls that land on the same
     * position have their camera sets merged. The reverse map is then rebuilt from scratch.
     */
    public void remapPositions(Set<BlockPos> moved, BlockPos delta) {
        if (moved == null || moved.isEmpty() || delta == null) return;

        Map<BlockPos, Set<BlockPos>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            BlockPos control = remap(entry.getKey(), moved, delta);
            Set<BlockPos> cameras = remapped.computeIfAbsent(control, ignored -> new HashSet<>());
            for (BlockPos camera : entry.getValue()) {
                cameras.add(remap(camera, moved, delta));
            }
        }

        links.clear();
        links.putAll(remapped);
        rebuildReverseLookup();
        m_77762_();
    }

    private void rebuildReverseLookup() {
        cameraToControl.clear();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : links.entrySet()) {
            for (BlockPos camera : entry.getValue()) {
                cameraToControl.put(camera, entry.getKey());
            }
        }
    }

    private static BlockPos remap(BlockPos pos, Set<BlockPos> moved, BlockPos delta) {
        return moved.contains(pos) ? pos.m_121955_(delta) : pos;
    }

    /**
     * Fills both maps of a fresh instance from the Entries list. A tag without that list yields
     * empty data, and entries whose camera list is empty or missing are skipped.
     */
    public static RsCameraLinkSavedData load(CompoundTag tag) {
        RsCameraLinkSavedData data = new RsCameraLinkSavedData();

        // 9 = list tag, 10 = compound tag
        if (!tag.m_128425_(TAG_ENTRIES, 9)) return data;

        ListTag entries = tag.m_128437_(TAG_ENTRIES, 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            BlockPos controlPos = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));

            ListTag camsTag = entry.m_128437_(TAG_CAMERAS, 10);
            if (camsTag.isEmpty()) continue;

            Set<BlockPos> cams = new HashSet<>();
            for (int j = 0; j < camsTag.size(); j++) {
                // Each camera entry is a compound holding one packed position under "P".
                BlockPos camPos = BlockPos.m_122022_(camsTag.m_128728_(j).m_128454_("P"));
                cams.add(camPos);

                data.cameraToControl.put(camPos, controlPos);
            }

            if (!cams.isEmpty()) {
                data.links.put(controlPos, cams);
            }
        }

        return data;
    }

    /**
     * Writes one compound per control with a non-empty camera set, in the same layout that load
     * reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();

        for (Map.Entry<BlockPos, Set<BlockPos>> e : links.entrySet()) {
            if (e.getValue().isEmpty()) continue;

            CompoundTag entry = new CompoundTag();
            entry.m_128356_(TAG_CONTROL, e.getKey().m_121878_());

            ListTag cams = new ListTag();
            for (BlockPos p : e.getValue()) {
                CompoundTag pt = new CompoundTag();
                pt.m_128356_("P", p.m_121878_());
                cams.add(pt);
            }

            entry.m_128365_(TAG_CAMERAS, cams);
            entries.add(entry);
        }

        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }
}
