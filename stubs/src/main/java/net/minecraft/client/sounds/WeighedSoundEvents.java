// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** The sounds a sound event can play; one is picked per play. */
public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
        sounds.add(new Sound(location));   // no sound files here: the event's own location stands for its sound
    }

    public ResourceLocation standInLocation() { return location; }

    public Sound standInPick(RandomSource random) {
        return sounds.size() == 1 || random == null ? sounds.get(0) : sounds.get(random.m_188503_(sounds.size()));
    }
}
