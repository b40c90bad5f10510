// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

/** The game's own HUD parts, in drawing order; the id is minecraft:<lower-case name>. */
public enum VanillaGuiOverlay {
    CROSSHAIR, HOTBAR, EXPERIENCE_BAR, PLAYER_LIST;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public ResourceLocation id() { return type.id(); }

    public NamedGuiOverlay type() { return type; }
}
