// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered model layer definitions; baking a layer gives a fresh part tree. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();

    public ModelPart m_171103_(ModelLayerLocation location) {   // bake layer
        LayerDefinition def = layers.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.standInBake();
    }

    /** Host: register a layer definition (Forge's RegisterLayerDefinitions). */
    public void standInRegister(ModelLayerLocation location, LayerDefinition definition) { layers.put(location, definition); }

    public Map<ModelLayerLocation, LayerDefinition> standInLayers() { return layers; }
}
