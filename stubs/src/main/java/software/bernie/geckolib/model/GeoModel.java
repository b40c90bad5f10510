// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Names an animatable's model, texture and animation files; bakes the bones of a .geo.json model from the resources. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The bones of assets/<namespace>/<path> ("minecraft:geometry"[0].bones: name, parent, pivot, rotation in degrees); none if the file is missing. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return baked.computeIfAbsent(location, GeoModel::bake);
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        List<GeoBone> top = new ArrayList<>();
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            // A missing file gives a model with no bones here, whereas GeckoLib throws when a
            // model is not in the cache it fills from resources on reload.
            if (in == null) return new BakedGeoModel(top);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
            if (geometry == null || geometry.isEmpty() || !geometry.get(0).getAsJsonObject().has("bones")) return new BakedGeoModel(top);
            Map<String, GeoBone> byName = new HashMap<>();
            for (JsonElement e : geometry.get(0).getAsJsonObject().getAsJsonArray("bones")) {
                JsonObject b = e.getAsJsonObject();
                GeoBone parent = b.has("parent") ? byName.get(b.get("parent").getAsString()) : null;
                float[] pivot = floats(b, "pivot"), rot = floats(b, "rotation");
                // Only names, pivots and rotations are read, so cubes and other bone fields in the
                // file are left out, unlike in GeckoLib's baked models.
                GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(rot[0]), (float) Math.toRadians(rot[1]), (float) Math.toRadians(rot[2]));
                byName.put(bone.getName(), bone);
                (parent == null ? top : parent.getChildBones()).add(bone);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable GeckoLib model " + path, e);
        }
        return new BakedGeoModel(top);
    }

    private static float[] floats(JsonObject o, String key) {
        float[] out = new float[3];
        if (o.has(key)) for (int i = 0; i < 3; i++) out[i] = o.getAsJsonArray(key).get(i).getAsFloat();
        return out;
    }
}
