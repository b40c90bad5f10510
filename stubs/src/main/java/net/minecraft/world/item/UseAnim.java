// Stand-in for Minecraft: only what this mod calls, kept plain. How a player holds an item while using it.
package net.minecraft.world.item;

public enum UseAnim { NONE, BOW, SPYGLASS }
