// Stand-in for Minecraft: only what this mod calls, kept plain.
// A named tag of a registry; its members are read on first use from data/<ns>/tags/<folder>/<path>.json in every
// class path root, merged as the game merges packs ("values": ids or "#other:tag"; "replace": true drops what came
// before; the folder is the registry's, plural for blocks, items, fluids, entity types).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    public ResourceLocation location() { return location; }

    /** Whether the value, found by its id in the registry's Forge store, is in this tag. */
    public boolean standInContains(T value) {
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.standInByKey(registry, null).getKey(value);
        return id != null && MEMBERS.computeIfAbsent(this, k -> read(k, new HashSet<>())).contains(id);
    }

    private static Set<ResourceLocation> read(TagKey<?> key, Set<TagKey<?>> seen) {
        Set<ResourceLocation> out = new HashSet<>();
        if (!seen.add(key)) return out;
        String reg = key.registry.m_135782_().m_135815_();
        String folder = switch (reg) { case "block", "item", "fluid", "entity_type", "game_event" -> reg + "s"; default -> reg; };
        String path = "data/" + key.location.m_135827_() + "/tags/" + folder + "/" + key.location.m_135815_() + ".json";
        try {
            var urls = TagKey.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(read(new TagKey<>(key.registry, new ResourceLocation(v.substring(1))), seen));
                        else out.add(new ResourceLocation(v));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return out;
    }
}
