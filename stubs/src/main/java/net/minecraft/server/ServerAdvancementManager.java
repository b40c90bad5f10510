// Stand-in for Minecraft: only what this mod calls, kept plain.
// Advancements by id, read on first ask from data/<ns>/advancements/<path>.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Advancements are read from the class path when first asked for, not from data packs at reload. A
 * bad file throws here, where the game logs it and skips it. Only the criteria, the requirements
 * and a title taken from text or translate are kept: there is no parent, no reward and no other
 * display.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> advancements = new ConcurrentHashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null); }

    private static Optional<Advancement> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>(json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : List.of());
            List<List<String>> requirements = new ArrayList<>();
            if (json.has("requirements")) {
                for (JsonElement group : json.getAsJsonArray("requirements")) {
                    List<String> g = new ArrayList<>();
                    group.getAsJsonArray().forEach(e -> g.add(e.getAsString()));
                    requirements.add(g);
                }
            } else for (String c : criteria) requirements.add(List.of(c));
            Component title = null;
            if (json.has("display") && json.getAsJsonObject("display").has("title")) {
                JsonElement t = json.getAsJsonObject("display").get("title");
                title = t.isJsonPrimitive() ? Component.m_237113_(t.getAsString())
                        : t.getAsJsonObject().has("translate") ? Component.m_237115_(t.getAsJsonObject().get("translate").getAsString())
                        : Component.m_237113_(t.getAsJsonObject().has("text") ? t.getAsJsonObject().get("text").getAsString() : "");
            }
            return Optional.of(new Advancement(id, criteria, requirements, title));
        } catch (Exception e) {
            throw new IllegalStateException("Bad advancement " + path, e);
        }
    }
}
