// Stand-in for Minecraft: only what this mod calls, kept plain. A kind of damage, named by its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
