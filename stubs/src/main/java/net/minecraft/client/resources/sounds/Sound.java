// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One concrete sound file of a sound event, heard out to its attenuation distance (blocks). */
public class Sound {
    private final ResourceLocation location;
    private final int attenuationDistance;

    public Sound(ResourceLocation location, int attenuationDistance) {
        this.location = location;
        this.attenuationDistance = attenuationDistance;
    }

    public ResourceLocation standInLocation() { return location; }
    public int standInAttenuationDistance() { return attenuationDistance; }
}
