// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

/** A flat particle drawn with one sprite from a sprite set. */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_;   // quad size
    protected ResourceLocation sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F;
    }

    /** Sprite for the current age. */
    public void m_108339_(SpriteSet sprites) { sprite = sprites.standInFrame(age, f_107225_); }

    public ResourceLocation standInSprite() { return sprite; }
}
