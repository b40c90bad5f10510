// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** The sounds a sound event can play; one is picked per play. */
public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final List<Sound> sounds = new ArrayList<>();

    /** The sounds of the event's entry in assets/<ns>/sounds.json (attenuation_distance 16 unless given). */
    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
        String path = "assets/" + location.m_135827_() + "/sounds.json";
        try (InputStream in = WeighedSoundEvents.class.getClassLoader().getResourceAsStream(path)) {
            JsonObject all = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (all.has(location.m_135815_())) for (JsonElement e : all.getAsJsonObject(location.m_135815_()).getAsJsonArray("sounds")) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                sounds.add(new Sound(new ResourceLocation(o.has("name") ? o.get("name").getAsString() : e.getAsString()),
                        o.has("attenuation_distance") ? o.get("attenuation_distance").getAsInt() : 16));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (sounds.isEmpty()) sounds.add(new Sound(location, 16));   // no entry here: the event's own location stands for its sound
    }

    public ResourceLocation standInLocation() { return location; }

    public Sound standInPick(RandomSource random) {
        return sounds.size() == 1 || random == null ? sounds.get(0) : sounds.get(random.m_188503_(sounds.size()));
    }
}
