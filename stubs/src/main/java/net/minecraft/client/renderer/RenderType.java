// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** A named render layer, optionally bound to a texture; nothing is rendered. */
public class RenderType {
    private static final RenderType CUTOUT = new RenderType("cutout", null);

    private final String name;
    private final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110463_() { return CUTOUT; }                                                 // block cutout
    /**
     * Each call makes a new instance, where the game caches one per texture; equals and hashCode
     * over name and texture still make repeats match.
     */
    public static RenderType m_110446_(ResourceLocation tex) { return new RenderType("entity_solid", tex); }
    public static RenderType m_110452_(ResourceLocation tex) { return new RenderType("entity", tex); }
    public static RenderType m_110458_(ResourceLocation tex) { return new RenderType("entity_cutout", tex); }

    public String standInName() { return name; }
    public ResourceLocation standInTexture() { return texture; }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override public int hashCode() { return Objects.hash(name, texture); }

    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
