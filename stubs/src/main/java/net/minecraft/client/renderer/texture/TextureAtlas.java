// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A stitched texture atlas; only its location is kept. */
public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");   // block atlas
}
