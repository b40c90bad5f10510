/*
 * Keeps three persistent link tables for a level. The first maps each control-block position to
 * its weapon positions, grouped by an integer channel. The other two map each control position to
 * a set of rotator positions and a set of seat positions. The link and unlink methods change the
 * in-memory maps and flag the data for saving. m_7176_ writes every non-empty group as a compound
 * entry that stores positions in packed long form, and load rebuilds the maps from those lists.
 * Unlinking prunes emptied sets and channel maps, so a control with nothing linked reads back as a
 * shared empty collection. When blocks move, remapPositions shifts the stored positions by a
 * delta.
 */
package com.weldaTo.compat.weapon;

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

public class WeaponHudLinkSavedData extends SavedData {
    private static final String TAG_ROOT = "WariumTacticsWeaponHudLinks";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_CONTROL = "Control";
    private static final String TAG_CHANNEL = "Channel";
    private static final String TAG_WEAPONS = "Weapons";
    private static final String TAG_ROTATOR_ENTRIES = "RotatorEntries";
    private static final String TAG_SEAT_ENTRIES = "SeatEntries";
    private static final String TAG_TARGETS = "Targets";

    /**
     * Maps each control position to channel to weapon positions. linkWeapon keeps a weapon on at
     * most one channel per control, and unlinking removes empty channel sets and empty control
     * maps.
     */
    private final Map<BlockPos, Map<Integer, Set<BlockPos>>> links = new HashMap<>();
    /**
     * Maps each control position to its linked rotator positions. One position may be linked to
     * several controls, and unlinkComponent removes a control's key once its set is empty.
     */
    private final Map<BlockPos, Set<BlockPos>> rotatorLinks = new HashMap<>();
    private final Map<BlockPos, Set<BlockPos>> seatLinks = new HashMap<>();

    /**
     * Returns the instance stored for the level under TAG_ROOT. It is built through load from
     * saved NBT, or is a new empty instance when nothing is stored, and every caller for that
     * level gets the same object.
     */
    public static WeaponHudLinkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            WeaponHudLinkSavedData::load,
            WeaponHudLinkSavedData::new,
            TAG_ROOT
        );
    }

    /**
     * Returns the live inner set, not a copy, so changes to it change the stored links. When the
     * control or channel has no links, the result is an immutable empty set.
     */
    public Set<BlockPos> getLinkedWeapons(BlockPos controlPos, int channel) {
        return links.getOrDefault(controlPos, Collections.emptyMap())
            .getOrDefault(channel, Collections.emptySet());
    }

    /**
     * Unlike getLinkedWeapons, this builds a fresh mutable union over all channels. For example,
     * channel 0 holding {A} and channel 3 holding {B} gives {A, B}.
     */
    public Set<BlockPos> getLinkedWeaponsAnyChannel(BlockPos controlPos) {
        Map<Integer, Set<BlockPos>> perChannel = links.get(controlPos);
        if (perChannel == null || perChannel.isEmpty()) return new HashSet<>();

        Set<BlockPos> out = new HashSet<>();
        for (Set<BlockPos> weapons : perChannel.values()) out.addAll(weapons);
        return out;
    }

    /**
     * Only the outer map is read-only; the channel maps and weapon sets inside it are the live
     * ones.
     */
    public Map<BlockPos, Map<Integer, Set<BlockPos>>> getLinksView() {
        return Collections.unmodifiableMap(links);
    }

    /**
     * Returns the live set, or an immutable empty set when the control has no rotators.
     */
    public Set<BlockPos> getLinkedRotators(BlockPos controlPos) {
        return rotatorLinks.getOrDefault(controlPos, Collections.emptySet());
    }

    public Set<BlockPos> getLinkedSeats(BlockPos controlPos) {
        return seatLinks.getOrDefault(controlPos, Collections.emptySet());
    }

    /**
     * Moves weaponPos onto the given channel. For example, with channels {1: {W}, 2: {X}}, linking
     * W to channel 2 removes W from 1, drops the now-empty channel 1, and leaves {2: {W, X}}. The
     * channel value is not clamped here, and the data is flagged changed even when W was already
     * on that channel.
     */
    public void linkWeapon(BlockPos controlPos, int channel, BlockPos weaponPos) {
        Map<Integer, Set<BlockPos>> perChannel = links.computeIfAbsent(controlPos, p -> new HashMap<>());

        // A weapon can belong to only one channel per control block.
        Iterator<Map.Entry<Integer, Set<BlockPos>>> it = perChannel.entrySet().iterator();
        // Emptied channels are removed through the iterator. Removing them through the map during
        // this loop would throw ConcurrentModificationException.
        while (it.hasNext()) {
            Map.Entry<Integer, Set<BlockPos>> e = it.next();
            e.getValue().remove(weaponPos);
            if (e.getValue().isEmpty()) it.remove();
        }

        perChannel.computeIfAbsent(channel, c -> new HashSet<>()).add(weaponPos);

        if (perChannel.isEmpty()) {
            links.remove(controlPos);
        }

        m_77762_();
    }

    /**
     * Removes weaponPos from every channel of the control, then prunes emptied channels and the
     * control entry. It returns without flagging a change only when the control has no entry at
     * all.
     */
    public void unlinkWeapon(BlockPos controlPos, BlockPos weaponPos) {
        Map<Integer, Set<BlockPos>> perChannel = links.get(controlPos);
        if (perChannel == null) return;

        Iterator<Map.Entry<Integer, Set<BlockPos>>> it = perChannel.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Set<BlockPos>> e = it.next();
            e.getValue().remove(weaponPos);
            if (e.getValue().isEmpty()) {
                it.remove();
            }
        }

        if (perChannel.isEmpty()) {
            links.remove(controlPos);
        }

        m_77762_();
    }

    public void linkRotator(BlockPos controlPos, BlockPos rotatorPos) {
        linkComponent(rotatorLinks, controlPos, rotatorPos);
    }

    public void unlinkRotator(BlockPos controlPos, BlockPos rotatorPos) {
        unlinkComponent(rotatorLinks, controlPos, rotatorPos);
    }

    public void linkSeat(BlockPos controlPos, BlockPos seatPos) {
        linkComponent(seatLinks, controlPos, seatPos);
    }

    public void unlinkSeat(BlockPos controlPos, BlockPos seatPos) {
        unlinkComponent(seatLinks, controlPos, seatPos);
    }

    /**
     * Flags the data changed only when the position was newly added, so linking an existing pair
     * again triggers no save.
     */
    private void linkComponent(Map<BlockPos, Set<BlockPos>> componentLinks, BlockPos controlPos, BlockPos componentPos) {
        boolean changed = componentLinks.computeIfAbsent(controlPos, ignored -> new HashSet<>()).add(componentPos);
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Returns without flagging a change when either the control or the position is absent.
     * Removing the last position also removes the control key, so lookups fall back to the empty
     * set.
     */
    private void unlinkComponent(Map<BlockPos, Set<BlockPos>> componentLinks, BlockPos controlPos, BlockPos componentPos) {
        Set<BlockPos> components = componentLinks.get(controlPos);
        if (components == null) return;

        boolean changed = components.remove(componentPos);
        if (!changed) return;

        if (components.isEmpty()) {
            componentLinks.remove(controlPos);
        }
        m_77762_();
    }

    /** Shifts every stored position contained in {@code moved} by {@code delta}. */
    public void remapPositions(Set<BlockPos> moved, BlockPos delta) {
        // Does nothing for a null or empty moved set or a null delta. Each table is rebuilt into a
        // new map instead of having its keys edited in place, because a moved key has a different
        // hash. For example, moved = {(0,64,0)} with delta (1,0,0) turns key (0,64,0) into
        // (1,64,0). Groups whose keys land on the same position are merged by computeIfAbsent.
        if (moved == null || moved.isEmpty() || delta == null) return;

        Map<BlockPos, Map<Integer, Set<BlockPos>>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Map<Integer, Set<BlockPos>>> controlEntry : links.entrySet()) {
            BlockPos control = remap(controlEntry.getKey(), moved, delta);
            Map<Integer, Set<BlockPos>> channels = remapped.computeIfAbsent(control, ignored -> new HashMap<>());

            for (Map.Entry<Integer, Set<BlockPos>> channelEntry : controlEntry.getValue().entrySet()) {
                Set<BlockPos> weapons = channels.computeIfAbsent(channelEntry.getKey(), ignored -> new HashSet<>());
                for (BlockPos weapon : channelEntry.getValue()) {
                    weapons.add(remap(weapon, moved, delta));
                }
            }
        }

        // Refills the existing map instead of replacing the field, so views returned earlier by
        // getLinksView show the new contents.
        links.clear();
        links.putAll(remapped);

        remapComponentLinks(rotatorLinks, moved, delta);
        remapComponentLinks(seatLinks, moved, delta);

        m_77762_();
    }

    /**
     * Applies the same rebuild-and-refill used for the weapon table to one control-to-positions
     * table.
     */
    private static void remapComponentLinks(Map<BlockPos, Set<BlockPos>> componentLinks, Set<BlockPos> moved, BlockPos delta) {
        Map<BlockPos, Set<BlockPos>> remapped = new HashMap<>();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : componentLinks.entrySet()) {
            BlockPos control = remap(entry.getKey(), moved, delta);
            Set<BlockPos> components = remapped.computeIfAbsent(control, ignored -> new HashSet<>());
            for (BlockPos component : entry.getValue()) {
                components.add(remap(component, moved, delta));
            }
        }
        componentLinks.clear();
        componentLinks.putAll(remapped);
    }

    /**
     * A position is offset by delta only if it appears in moved; any other position is returned
     * unchanged.
     */
    private static BlockPos remap(BlockPos pos, Set<BlockPos> moved, BlockPos delta) {
        return moved.contains(pos) ? pos.m_121955_(delta) : pos;
    }

    /**
     * Reads Entries only when it is stored as a list tag. Each compound in it holds one control,
     * one channel and that channel's weapon positions, each under key P. Entries with the same
     * control and channel are merged, and entries without weapons are skipped so that no empty
     * sets are created.
     */
    public static WeaponHudLinkSavedData load(CompoundTag tag) {
        WeaponHudLinkSavedData data = new WeaponHudLinkSavedData();
        if (tag.m_128425_(TAG_ENTRIES, 9)) {
            ListTag entries = tag.m_128437_(TAG_ENTRIES, 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.m_128728_(i);

                // A missing Control or Channel key reads as 0, so such an entry is filed under
                // packed position 0 or channel 0.
                BlockPos controlPos = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));
                int channel = entry.m_128451_(TAG_CHANNEL);

                ListTag weaponsTag = entry.m_128437_(TAG_WEAPONS, 10);
                if (weaponsTag.isEmpty()) continue;

                Set<BlockPos> weapons = new HashSet<>();
                for (int j = 0; j < weaponsTag.size(); j++) {
                    weapons.add(BlockPos.m_122022_(weaponsTag.m_128728_(j).m_128454_("P")));
                }

                if (weapons.isEmpty()) continue;

                data.links
                    .computeIfAbsent(controlPos, p -> new HashMap<>())
                    .computeIfAbsent(channel, c -> new HashSet<>())
                    .addAll(weapons);
            }
        }

        loadComponentLinks(tag, TAG_ROTATOR_ENTRIES, data.rotatorLinks);
        loadComponentLinks(tag, TAG_SEAT_ENTRIES, data.seatLinks);

        return data;
    }

    /**
     * Uses the same layout as the weapon entries, but without a channel and with the positions
     * under Targets. A control whose set is still empty after reading is removed again.
     */
    private static void loadComponentLinks(CompoundTag root, String key, Map<BlockPos, Set<BlockPos>> componentLinks) {
        if (!root.m_128425_(key, 9)) return;

        ListTag entries = root.m_128437_(key, 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            BlockPos control = BlockPos.m_122022_(entry.m_128454_(TAG_CONTROL));
            ListTag targetsTag = entry.m_128437_(TAG_TARGETS, 10);

            Set<BlockPos> targets = componentLinks.computeIfAbsent(control, ignored -> new HashSet<>());
            for (int j = 0; j < targetsTag.size(); j++) {
                targets.add(BlockPos.m_122022_(targetsTag.m_128728_(j).m_128454_("P")));
            }

            if (targets.isEmpty()) {
                componentLinks.remove(control);
            }
        }
    }

    /**
     * Writes one Entries compound for each non-empty control-and-channel pair. A control with
     * channels 1 and 4 therefore produces two entries with the same Control value, and load merges
     * them back. The rotator and seat tables are written under their own keys in the same root
     * tag.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();

        for (Map.Entry<BlockPos, Map<Integer, Set<BlockPos>>> controlEntry : links.entrySet()) {
            BlockPos controlPos = controlEntry.getKey();

            for (Map.Entry<Integer, Set<BlockPos>> channelEntry : controlEntry.getValue().entrySet()) {
                if (channelEntry.getValue().isEmpty()) continue;

                CompoundTag entry = new CompoundTag();
                entry.m_128356_(TAG_CONTROL, controlPos.m_121878_());
                entry.m_128405_(TAG_CHANNEL, channelEntry.getKey());

                ListTag weapons = new ListTag();
                for (BlockPos weaponPos : channelEntry.getValue()) {
                    CompoundTag p = new CompoundTag();
                    p.m_128356_("P", weaponPos.m_121878_());
                    weapons.add(p);
                }

                entry.m_128365_(TAG_WEAPONS, weapons);
                entries.add(entry);
            }
        }

        tag.m_128365_(TAG_ENTRIES, entries);
        tag.m_128365_(TAG_ROTATOR_ENTRIES, saveComponentLinks(rotatorLinks));
        tag.m_128365_(TAG_SEAT_ENTRIES, saveComponentLinks(seatLinks));
        return tag;
    }

    /**
     * Skips empty sets and wraps each position in its own compound under P, which matches what
     * loadComponentLinks reads back.
     */
    private static ListTag saveComponentLinks(Map<BlockPos, Set<BlockPos>> componentLinks) {
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> componentEntry : componentLinks.entrySet()) {
            if (componentEntry.getValue().isEmpty()) continue;

            CompoundTag entry = new CompoundTag();
            entry.m_128356_(TAG_CONTROL, componentEntry.getKey().m_121878_());

            ListTag targets = new ListTag();
            for (BlockPos target : componentEntry.getValue()) {
                CompoundTag targetTag = new CompoundTag();
                targetTag.m_128356_("P", target.m_121878_());
                targets.add(targetTag);
            }

            entry.m_128365_(TAG_TARGETS, targets);
            entries.add(entry);
        }
        return entries;
    }
}
