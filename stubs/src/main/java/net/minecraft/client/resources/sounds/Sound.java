// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One concrete sound file of a sound event. */
public class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }

    public ResourceLocation standInLocation() { return location; }
}
