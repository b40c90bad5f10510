// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
