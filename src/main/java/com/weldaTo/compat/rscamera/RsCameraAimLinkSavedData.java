/*
 * Stores camera-to-weapon aim links for a level as SavedData, keeping two maps in step.
 * camToWeapons holds each camera's weapon set and weaponToCam holds the single camera for each
 * weapon. link, unlinkWeapon and unlinkAllForCamera update both maps and drop camera entries they
 * empty. link, and the two unlink methods when they remove something, mark the data dirty so it is
 * written back, and remapPositions rebuilds both maps after blocks move. Saving writes only the
 * camera-to-weapons form, and load rebuilds both maps from it.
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

public class RsCameraAimLinkSavedData extends SavedData {

    private static final String TAG_ROOT = "WariumTacticsRsCameraAimLinks";
    private static final String TAG_CAMERAS = "Cameras";
    private static final String TAG_CAM_POS = "Cam";
    private static final String TAG_WEAPONS = "Weapons";

    // camera -> set(weapons)
    private final Map<BlockPos, Set<BlockPos>> camToWeapons = new HashMap<>();
    // weapon -> camera
    private final Map<BlockPos, BlockPos> weaponToCam = new HashMap<>();

    /**
     * Fetches this level's instance under TAG_ROOT from its data storage, loading it from disk or
     * creating an empty one on first use, so each dimension keeps its own links.
     */
    public static RsCameraAimLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(RsCameraAimLinkSavedData::load, RsCameraAimLinkSavedData::new, TAG_ROOT);
    }

    /**
     * Returns an unmodifiable view of the live set, which reflects later link changes; a null or
     * unknown camera gives an empty set.
     */
    public Set<BlockPos> getWeaponsForCamera(BlockPos cameraPos) {
        if (cameraPos == null) return Collections.emptySet();
        Set<BlockPos> s = camToWeapons.get(cameraPos);
        if (s == null || s.isEmpty()) return Collections.emptySet();
        return Collections.unmodifiableSet(s);
    }

    public BlockPos getCameraForWeapon(BlockPos weaponPos) {
        return weaponPos == null ? null : weaponToCam.get(weaponPos);
    }

    public boolean isWeaponLinked(BlockPos weaponPos) {
        return weaponPos != null && weaponToCam.containsKey(weaponPos);
    }

    /**
     * Relinking moves a weapon. Example: with W linked to A, link(B, W) removes W from A's set,
     * deletes A's entry if that empties it, and adds W under B. Linking the same pair again
     * changes nothing but still marks the data dirty.
     */
    public void link(BlockPos cameraPos, BlockPos weaponPos) {
        if (cameraPos == null || weaponPos == null) return;

        // Unlink old link for this weapon (so weapon can only be linked to one camera)
        BlockPos oldCam = weaponToCam.get(weaponPos);
        if (oldCam != null && !oldCam.equals(cameraPos)) {
            Set<BlockPos> oldSet = camToWeapons.get(oldCam);
            if (oldSet != null) {
                oldSet.remove(weaponPos);
                if (oldSet.isEmpty()) camToWeapons.remove(oldCam);
            }
        }

        camToWeapons.computeIfAbsent(cameraPos, k -> new HashSet<>()).add(weaponPos);
        weaponToCam.put(weaponPos, cameraPos);
        m_77762_();
    }

    /**
     * Marks the data dirty only when the weapon actually had a link.
     */
    public void unlinkWeapon(BlockPos weaponPos) {
        if (weaponPos == null) return;
        BlockPos cam = weaponToCam.remove(weaponPos);
        if (cam != null) {
            Set<BlockPos> s = camToWeapons.get(cam);
            if (s != null) {
                s.remove(weaponPos);
                if (s.isEmpty()) camToWeapons.remove(cam);
            }
            m_77762_();
        }
    }

    /**
     * Removes the camera entry and the reverse entry of each of its weapons; the blocks themselves
     * are untouched.
     */
    public void unlinkAllForCamera(BlockPos cameraPos) {
        if (cameraPos == null) return;
        Set<BlockPos> s = camToWeapons.remove(cameraPos);
        if (s != null) {
            for (BlockPos w : s) weaponToCam.remove(w);
            m_77762_();
        }
    }


    // Remaps stored links when any number of linked blocks move together.
    public void remapPositions(Set<BlockPos> moved, BlockPos delta) {
        // Positions in moved shift by delta and all others stay. Example: camera (0,64,0) with
        // weapon (3,64,0), where only the weapon moved by (0,1,0), becomes camera (0,64,0) with
        // weapon (3,65,0). Cameras that land on the same key merge their sets, and weaponToCam is
        // rebuilt from the new map rather than patched.
        if (moved == null || moved.isEmpty() || delta == null) return;
        Map<BlockPos, Set<BlockPos>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : camToWeapons.entrySet()) {
            BlockPos camera = remap(entry.getKey(), moved, delta);
            Set<BlockPos> weapons = remapped.computeIfAbsent(camera, ignored -> new HashSet<>());
            for (BlockPos weapon : entry.getValue()) weapons.add(remap(weapon, moved, delta));
        }
        camToWeapons.clear();
        camToWeapons.putAll(remapped);
        weaponToCam.clear();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : camToWeapons.entrySet()) for (BlockPos weapon : entry.getValue()) weaponToCam.put(weapon, entry.getKey());
        m_77762_();
    }

    /**
     * moved holds positions from before the move, and each position must match exactly.
     */
    private static BlockPos remap(BlockPos pos, Set<BlockPos> moved, BlockPos delta) { return moved.contains(pos) ? pos.m_121955_(delta) : pos; }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag cams = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> e : camToWeapons.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128356_(TAG_CAM_POS, e.getKey().m_121878_());
            ListTag ws = new ListTag();
            for (BlockPos w : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.m_128356_("P", w.m_121878_());
                ws.add(t);
            }
            c.m_128365_(TAG_WEAPONS, ws);
            cams.add(c);
        }
        tag.m_128365_(TAG_CAMERAS, cams);
        return tag;
    }

    public static RsCameraAimLinkSavedData load(CompoundTag tag) {
        RsCameraAimLinkSavedData data = new RsCameraAimLinkSavedData();
        if (tag == null) return data;

        // Type 10 asks for compound elements; a missing list reads as empty, and a camera saved
        // with no weapons produces no entry.
        ListTag cams = tag.m_128437_(TAG_CAMERAS, 10);
        for (int i = 0; i < cams.size(); i++) {
            CompoundTag c = cams.m_128728_(i);
            BlockPos camPos = BlockPos.m_122022_(c.m_128454_(TAG_CAM_POS));
            ListTag ws = c.m_128437_(TAG_WEAPONS, 10);
            for (int j = 0; j < ws.size(); j++) {
                BlockPos w = BlockPos.m_122022_(ws.m_128728_(j).m_128454_("P"));
                data.camToWeapons.computeIfAbsent(camPos, k -> new HashSet<>()).add(w);
                data.weaponToCam.put(w, camPos);
            }
        }
        return data;
    }
}
