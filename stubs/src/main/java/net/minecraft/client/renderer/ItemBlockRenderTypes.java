// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/** Which render layer each block is drawn in. */
public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> LAYERS = new HashMap<>();

    public static void setRenderLayer(Block block, RenderType type) { LAYERS.put(block, type); }

    public static Map<Block, RenderType> standInLayers() { return LAYERS; }
}
