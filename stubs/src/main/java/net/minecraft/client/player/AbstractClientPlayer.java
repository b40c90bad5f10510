// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it, with its skin. */
public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    public ResourceLocation m_108560_() { return DEFAULT_SKIN; }   // skin texture (no skins are downloaded here)
}
