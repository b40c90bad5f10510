// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.particle;

import net.minecraft.resources.ResourceLocation;

/** The animation frames of a particle; picks the frame for an age out of a lifetime. */
@FunctionalInterface
public interface SpriteSet {
    ResourceLocation standInFrame(int age, int lifetime);
}
