// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** Posted by the sound manager before it plays a sound; it plays getSound() afterwards (nothing if null). */
public class PlaySoundEvent extends Event {
    private final String name;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) { this.sound = sound; this.name = sound.m_7904_().m_135815_(); }

    /** The path of the original sound's id, e.g. "tinnitus". */
    public String getName() { return name; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}
