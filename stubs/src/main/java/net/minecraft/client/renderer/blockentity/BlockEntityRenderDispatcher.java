// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.blockentity;

/** Draws block entities; nothing is drawn here. */
public class BlockEntityRenderDispatcher {
}
