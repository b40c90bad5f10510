// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with: the client's model layers and block renderer. */
    class Context {
        private final EntityModelSet models;
        private final BlockRenderDispatcher blocks;

        public Context() {
            this.models = Minecraft.m_91087_().m_167973_();
            this.blocks = Minecraft.m_91087_().standInBlockRenderer();
        }

        public ModelPart m_174023_(ModelLayerLocation layer) { return models.m_171103_(layer); }   // bake layer

        public BlockRenderDispatcher m_234597_() { return blocks; }
    }
}
