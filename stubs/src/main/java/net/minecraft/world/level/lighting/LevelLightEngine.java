// Stand-in for Minecraft: only what this mod calls, kept plain. Light is not computed; the level hands this out for chunk packets.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
