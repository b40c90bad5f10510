// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** A HUD part as named in RenderGuiOverlayEvent. */
public record NamedGuiOverlay(ResourceLocation id) {
}
