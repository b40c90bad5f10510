// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
