// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/** Keeps one particle provider per particle type, for the client. */
public class RegisterParticleProvidersEvent extends Event {
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new LinkedHashMap<>();

    /** The provider's sprite set holds the sprites that the type's particles/<path>.json lists, spread over a lifetime. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Sprites are read from the classpath now, at registration, throwing if there are none;
        // the game loads particle sprites at resource reload.
        List<ResourceLocation> frames = sprites(ForgeRegistries.PARTICLE_TYPES.getKey(type));
        // Picks age*size/lifetime, capped at the last frame; the game's sprite set uses
        // age*(size-1)/lifetime, so 4 frames, lifetime 8 and age 6 give frame 3 here and frame 2
        // there.
        PROVIDERS.put(type, registration.create((age, lifetime) -> frames.get(Math.min(frames.size() - 1, age * frames.size() / Math.max(1, lifetime)))));
    }

    /** Host: the provider registered for a type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ParticleOptions> ParticleProvider<T> standInProvider(ParticleType<T> type) { return (ParticleProvider<T>) PROVIDERS.get(type); }

    private static List<ResourceLocation> sprites(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        try (InputStream in = RegisterParticleProvidersEvent.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("No particle definition " + path);
            List<ResourceLocation> out = new ArrayList<>();
            for (JsonElement t : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures"))
                out.add(new ResourceLocation(t.getAsString()));
            if (out.isEmpty()) throw new IllegalStateException("No sprites in " + path);
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
