// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Keeps the sounds that are playing. Tickable sounds are ticked each client tick until they stop;
 * a plain sound that does not loop ends at the next tick (no audio here to time it). Every sound
 * started is also kept in a history that tests can read.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();

    /** Play: Forge's PlaySoundEvent may replace the sound, or drop it by setting null. */
    public void m_120367_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance s = event.getSound();
        if (s == null || s.m_6775_(this) == null) return;
        playing.add(s);
        played.add(s);
    }

    /** Is active: started and not yet stopped or ended. */
    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** Stop one sound. */
    public void m_120399_(SoundInstance sound) { playing.remove(sound); }

    /** Stop the sounds matching a location and a source; null matches any. */
    public void m_120386_(ResourceLocation location, SoundSource source) {
        playing.removeIf(s -> (location == null || location.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    // ---- host plumbing ----
    public WeighedSoundEvents standInEvents(ResourceLocation location) {
        return location == null ? null : events.computeIfAbsent(location, WeighedSoundEvents::new);
    }

    /** One client tick: tick the tickable sounds, then drop the stopped and the ended ones. */
    public void standInTick() {
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (s instanceof TickableSoundInstance t && !t.m_7801_() && playing.contains(s)) t.m_7788_();
        }
        playing.removeIf(s -> s instanceof TickableSoundInstance t ? t.m_7801_() : !s.m_7775_());
    }

    public List<SoundInstance> standInPlaying() { return new ArrayList<>(playing); }

    public List<SoundInstance> standInPlayed() { return played; }

    /** How loud the sound is at the listener: a LINEAR one fades out to nothing at its sound's attenuation distance. */
    public float standInVolumeAt(SoundInstance s, Vec3 listener) {
        if (s.m_7796_() || s.m_7438_() != SoundInstance.Attenuation.LINEAR) return s.m_7769_();
        double d = listener.m_82554_(new Vec3(s.m_7772_(), s.m_7780_(), s.m_7778_()));
        return (float) (s.m_7769_() * Math.max(0.0, 1.0 - d / s.m_5891_().standInAttenuationDistance()));
    }
}
