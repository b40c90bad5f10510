// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.resources.sounds;

/** A sound that the sound manager ticks each client tick until it reports stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();   // stopped
    void m_7788_();      // tick
}
