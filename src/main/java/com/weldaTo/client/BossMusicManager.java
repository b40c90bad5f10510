/*
 * Drives boss music and a simple health bar on the client from shared static state. Outside
 * callers mark the player as targeted by an entity id and push that entity's health, and each
 * refresh gives its state 100 client ticks before it lapses. The end-of-tick handler counts those
 * timers down, then starts, keeps or fades a looping BossMusicSoundInstance tied to the entity.
 * The overlay handler draws the bar only while fresh stats are held.
 */
package com.weldaTo.client;

import com.weldaTo.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class BossMusicManager {
    /**
     * The one music instance this class owns, kept so later ticks can cancel or start its fade and
     * drop it once the sound manager no longer reports it active.
     */
    private static BossMusicSoundInstance activeInstance = null;
    private static boolean isBeingTargeted = false;
    private static int targetTimeout = 0;
    private static int activeEradicatorId = -1;
    
    // Boss Bar State
    private static float eradicatorHealth = 0.0f;
    private static float eradicatorMaxHealth = 0.0f;
    private static int statsTimeout = 0;

    /**
     * A false call only clears the flag; the id and timers stay, so the bar remains until the
     * stats timeout lapses on its own.
     */
    public static void setTargeted(boolean targeted, int eradicatorId) {
        isBeingTargeted = targeted;
        if (targeted) {
            activeEradicatorId = eradicatorId;
            targetTimeout = 100; // 5 seconds at 20 tps
        }
    }

    public static void updateEradicatorStats(int entityId, float health, float maxHealth) {
        // Stats are ignored unless targeting is on and the id matches, so updates for another
        // entity can't replace the shown bar.
        if (isBeingTargeted && entityId == activeEradicatorId) {
            eradicatorHealth = health;
            eradicatorMaxHealth = maxHealth;
            statsTimeout = 100; // 5 seconds at 20 tps
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Timers move only on END-phase ticks, one step per client tick, so 100 is the full
        // window.
        if (targetTimeout > 0) {
            targetTimeout--;
            if (targetTimeout == 0) {
                isBeingTargeted = false;
            }
        }
        
        if (statsTimeout > 0) {
            statsTimeout--;
            // Lapsed stats also forget the entity id, which sends the music branch below into
            // fade-out even if targeting is still on.
            if (statsTimeout == 0) {
                activeEradicatorId = -1;
                eradicatorHealth = 0;
                eradicatorMaxHealth = 0;
            }
        }

        Minecraft mc = Minecraft.m_91087_();
        
        // Cleanup and Early exits if world/player is null
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            if (activeInstance != null) {
                mc.m_91106_().m_120399_(activeInstance);
                activeInstance = null;
            }
            activeEradicatorId = -1;
            isBeingTargeted = false;
            return;
        }

        if (isBeingTargeted && activeEradicatorId != -1) {
            // Target is active - start or continue music
            Entity eradicator = mc.f_91073_.m_6815_(activeEradicatorId);
            
            // If the instance is still active, only its fade-out is cancelled, so a re-target
            // during fading brings the volume back instead of restarting the track.
            if (activeInstance != null && mc.m_91106_().m_120403_(activeInstance)) {
                activeInstance.stopFadeOut();
            } else {
                // Start the music if the entity is present and alive
                if (eradicator != null && eradicator.m_6084_()) {
                    activeInstance = new BossMusicSoundInstance(ModSounds.BIG_BOSS.get(), eradicator);
                    mc.m_91106_().m_120367_(activeInstance);
                }
            }
        } else {
            // Target lost or Eradicator gone - fade out any active music
            if (activeInstance != null) {
                // This runs every untargeted tick, but it only sets a flag, so repeated calls
                // change nothing.
                activeInstance.startFadeOut();
                // If the instance finished fading out and stopped itself, clear our reference
                if (!mc.m_91106_().m_120403_(activeInstance)) {
                    activeInstance = null;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        // The max-health check keeps the division in renderBossBar from dividing by zero.
        if (statsTimeout > 0 && activeEradicatorId != -1 && eradicatorMaxHealth > 0) {
            renderBossBar(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
        }
    }

    private static void renderBossBar(GuiGraphics graphics, int width, int height) {
        int barWidth = 182;
        int barHeight = 5;
        int x = (width - barWidth) / 2;
        int y = 12;

        // For example, 150 of 300 health gives 0.5, so 91 of 182 pixels are filled; on a 480-wide
        // screen x is 149.
        float healthPercent = eradicatorHealth / eradicatorMaxHealth;
        int filledWidth = (int) (healthPercent * barWidth);
        
        // Draw background bar (Black)
        graphics.m_280509_(x, y, x + barWidth, y + barHeight, 0xFF000000);
        
        // Draw health bar (Red)
        graphics.m_280509_(x, y, x + filledWidth, y + barHeight, 0xFFFF0000);
        
        String text = "Eradicator";
        int textWidth = Minecraft.m_91087_().f_91062_.m_92895_(text);
        // The label is centred on the screen width and drawn 10 pixels above the bar.
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, text, (width - textWidth) / 2, y - 10, 0xFFFF0000, true);
    }
}
