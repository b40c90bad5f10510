// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.particle;

/** How a particle is batched for drawing; only named here. */
public record ParticleRenderType(String name) {
    public static final ParticleRenderType f_107431_ = new ParticleRenderType("sheet_translucent");
}
