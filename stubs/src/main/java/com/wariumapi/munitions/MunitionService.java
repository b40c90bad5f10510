// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.munitions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.wariumapi.munitions.profile.MunitionProfile;
import com.wariumapi.munitions.profile.WarheadProfile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Registries of warheads and munitions by id, and which item carries which munition. */
public final class MunitionService {
    private final Map<ResourceLocation, WarheadProfile> warheads = new LinkedHashMap<>();
    private final Map<ResourceLocation, MunitionProfile> munitions = new LinkedHashMap<>();
    private final Map<Item, ResourceLocation> itemMunitions = new HashMap<>();

    public void registerWarhead(ResourceLocation id, WarheadProfile profile) { put(warheads, id, profile); }
    public void registerMunition(ResourceLocation id, MunitionProfile profile) {
        if (!warheads.containsKey(profile.warheadId())) throw new IllegalArgumentException("Unknown warhead " + profile.warheadId() + " for munition " + id);
        put(munitions, id, profile);
    }
    public void bindMunition(ResourceLocation munitionId, Item item) {
        if (!munitions.containsKey(munitionId)) throw new IllegalArgumentException("Unknown munition " + munitionId);
        itemMunitions.put(item, munitionId);
    }

    public Map<ResourceLocation, WarheadProfile> warheads() { return warheads; }
    public Map<ResourceLocation, MunitionProfile> munitions() { return munitions; }
    public ResourceLocation munitionOf(Item item) { return itemMunitions.get(item); }

    private static <V> void put(Map<ResourceLocation, V> map, ResourceLocation id, V value) {
        if (map.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration of " + id);
    }
}
