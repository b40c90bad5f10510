/*
 * Keeps at most one siren sound instance per block entity on the client. ensurePlaying starts and
 * records an instance when the block entity has none. pruneStopped drops entries whose block
 * entity is gone or flagged by m_58901_, or whose instance fails the sound manager's m_120403_
 * check. A dropped block entity can then get a new instance.
 */
package com.weldaTo.client;

import com.weldaTo.ModSounds;
import com.weldaTo.SirenBlockEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SirenSoundManager {
    private SirenSoundManager() {}

    private static final WeakHashMap<SirenBlockEntity, AbstractTickableSoundInstance> ACTIVE = new WeakHashMap<>();

    public static void ensurePlaying(SirenBlockEntity be) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // An entry blocks new instances even after its sound has stopped. pruneStopped must
        // therefore run between calls for a siren that was unpowered and powered again to sound
        // anew.
        if (ACTIVE.containsKey(be)) return;

        AbstractTickableSoundInstance sound = new SirenSoundInstance(
                ModSounds.AIR_RAID.get(),
                be.m_58899_(),
                be
        );
        ACTIVE.put(be, sound);
        mc.m_91106_().m_120367_(sound);
    }

    public static void pruneStopped(ClientLevel level) {
        Minecraft mc = Minecraft.m_91087_();
        SoundManager sm = mc.m_91106_();

        Iterator<Map.Entry<SirenBlockEntity, AbstractTickableSoundInstance>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SirenBlockEntity, AbstractTickableSoundInstance> e = it.next();
            SirenBlockEntity be = e.getKey();
            AbstractTickableSoundInstance inst = e.getValue();

            if (be == null || be.m_58901_() || !sm.m_120403_(inst)) {
                it.remove();
            }
        }
    }
}
