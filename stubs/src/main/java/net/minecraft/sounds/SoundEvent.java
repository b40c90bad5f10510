// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * The fixed range given to m_262856_ is ignored here.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }
    public static SoundEvent m_262856_(ResourceLocation id, float range) { return new SoundEvent(id); }
    public ResourceLocation m_11660_() { return location; }
    @Override public String toString() { return location.toString(); }
}
