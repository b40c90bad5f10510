// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

/** The light map texture; nothing is computed here. */
public class LightTexture {
}
