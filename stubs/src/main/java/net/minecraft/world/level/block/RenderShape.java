// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
