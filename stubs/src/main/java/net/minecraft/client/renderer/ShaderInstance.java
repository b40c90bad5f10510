// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader: reads assets/NS/shaders/core/NAME.json from the class path (as the game's
 * resources) and keeps the uniforms it declares; nothing is compiled.
 */
public class ShaderInstance {
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        this.format = format;
        String path = "/assets/" + id.m_135827_() + "/shaders/core/" + id.m_135815_() + ".json";
        try (InputStream in = ShaderInstance.class.getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("uniforms")) {
                for (JsonElement e : json.getAsJsonArray("uniforms")) {
                    JsonObject u = e.getAsJsonObject();
                    String n = u.get("name").getAsString();
                    uniforms.put(n, new Uniform(n, u.has("count") ? u.get("count").getAsInt() : 1));
                }
            }
        }
    }

    /** The uniform of that name, or null if the shader does not declare it. */
    public Uniform m_173348_(String name) { return uniforms.get(name); }

    public String standInName() { return name; }
    public VertexFormat standInFormat() { return format; }
}
