package com.weldaTo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the client only, so the static fields below hold one player's flashbang state and
 * are shared by all handlers in this class.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class FlashbangClientHandler {

    /**
     * Remaining and starting counts for the white overlay and for muting. receiveFlashbang resets
     * each pair together, and the max values are the divisors in both fade ratios.
     */
    private static int flashDuration = 0;
    private static int maxFlashDuration = 0;
    private static int muteDuration = 0;
    private static int maxMuteDuration = 0;
    private static float flashStrength = 1.0f;
    
    // Store active tinnitus sound instance
    private static SoundInstance tinnitusSoundInstance = null;
    private static boolean isMutingActive = false;

    /**
     * A new flashbang replaces any running effect instead of adding to it. Example: duration 100
     * gives 100 overlay counts and 150 mute counts.
     */
    public static void receiveFlashbang(int duration, float strength) {
        flashDuration = duration;
        maxFlashDuration = duration;
        // Mute for longer than the flash visual
        muteDuration = (int)(duration * 1.5f);
        maxMuteDuration = muteDuration;
        flashStrength = strength;
        isMutingActive = true;
        
        // Play tinnitus sound locally for the player
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91074_ is null the sound is skipped, but the timers above are already set.
        if (mc.f_91074_ != null) {
            SoundManager soundManager = mc.m_91106_();
            
            // Stop any existing tinnitus effect
            if (tinnitusSoundInstance != null) {
                // Stopping the earlier instance first keeps two tinnitus sounds from overlapping.
                soundManager.m_120399_(tinnitusSoundInstance);
            }
            
            soundManager.m_120386_(null, null); // Stop all currently playing sounds
            
            // Create and play the tinnitus sound
            tinnitusSoundInstance = new TinnitusSoundInstance(ModSounds.TINNITUS.get());
            soundManager.m_120367_(tinnitusSoundInstance);
        }
    }

    public static int getFlashDuration() {
        return flashDuration;
    }

    public static int getMaxFlashDuration() {
        return maxFlashDuration;
    }
    
    public static int getMuteDuration() {
        return muteDuration;
    }
    
    public static int getMaxMuteDuration() {
        return maxMuteDuration;
    }

    public static float getFlashStrength() {
        return flashStrength;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Each client tick fires both phases, so counting only in END makes one count equal one
        // tick.
        if (event.phase == TickEvent.Phase.END) {
            if (flashDuration > 0) {
                flashDuration--;
                
                // Stop tinnitus when flash ends
                if (flashDuration == 0 && tinnitusSoundInstance != null) {
                    // Tinnitus ends with the overlay, not with the longer muting.
                    Minecraft.m_91087_().m_91106_().m_120399_(tinnitusSoundInstance);
                    tinnitusSoundInstance = null;
                }
            }
            if (muteDuration > 0) {
                muteDuration--;
                if (muteDuration == 0) {
                    isMutingActive = false;
                }
            }
            else if (isMutingActive) {
                // Turn off muting when duration expires
                isMutingActive = false;
            }
        }
    }
    
    // Intercept sound playing events to filter based on muting status
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        // Only modify sounds if we're in muting mode. A ticking sound stays unwrapped, so it is
        // still ticked and its source can stop it.
        if (isMutingActive && event.getSound() != null && !(event.getSound() instanceof TickableSoundInstance)) {
            // Special handling for tinnitus sound - never mute it
            if (event.getSound() == tinnitusSoundInstance || 
                (event.getName() != null && event.getName().equals("tinnitus"))) {
                // Returning leaves the sound unwrapped so tinnitus stays at full volume; the name
                // check also covers a tinnitus instance other than the stored one.
                return;
            }
            
            // Create a muted wrapper for the original sound
            SoundInstance originalSound = event.getSound();
            // The wrapper computes its volume from the counters at the moment it is asked.
            event.setSound(new MutedSoundInstance(originalSound));
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Nothing is drawn once the count reaches 0, which also keeps maxFlashDuration from being
        // a zero divisor.
        // Post fires once per overlay, so draw only after the last vanilla overlay.
        if (flashDuration > 0 && event.getOverlay() == VanillaGuiOverlay.PLAYER_LIST.type()) {
            // Calculate alpha based on remaining duration and initial strength
            float alpha = ((float) flashDuration / (float) maxFlashDuration) * flashStrength;
            // Strength arrives unchecked, so the cap keeps the alpha byte within 0..255. Example:
            // 50 of 100 left at strength 0.8 gives alpha 0.4, byte 102.
            if (alpha > 1.0f) alpha = 1.0f;
            
            // White color with calculated alpha
            int color = (int) (alpha * 255.0f) << 24 | 0xFFFFFF;
            
            // Draw full screen overlay
            int width = event.getWindow().m_85445_();
            int height = event.getWindow().m_85446_();
            
            // Alpha sits in the top byte over white 0xFFFFFF, so alpha 1.0 gives 0xFFFFFFFF.
            event.getGuiGraphics().m_280509_(0, 0, width, height, color);
        }
    }
}
