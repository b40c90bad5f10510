// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound the client plays: where, how loud, and whether it loops. */
public interface SoundInstance {
    ResourceLocation m_7904_();              // location of the sound event
    WeighedSoundEvents m_6775_(SoundManager manager); // resolves the event and picks the sound
    Sound m_5891_();                         // sound picked by m_6775_ (null before)
    SoundSource m_8070_();
    boolean m_7775_();                       // looping
    boolean m_7796_();                       // relative to the listener
    int m_7766_();                           // delay between loops
    float m_7769_();                         // volume
    float m_7783_();                         // pitch
    double m_7772_();
    double m_7780_();
    double m_7778_();
    Attenuation m_7438_();

    enum Attenuation { NONE, LINEAR }
}
