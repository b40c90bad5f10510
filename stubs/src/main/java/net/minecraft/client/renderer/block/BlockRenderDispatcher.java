// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Draws blocks; here a single block only asks the buffer source for its layer. */
public class BlockRenderDispatcher {
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {   // render single block
        buffers.m_6299_(RenderType.m_110463_());
    }
}
