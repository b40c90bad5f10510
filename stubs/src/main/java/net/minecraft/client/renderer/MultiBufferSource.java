// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);   // buffer for a render type

    /** Host: a buffer source that keeps the render types asked for, in order. */
    class StandIn implements MultiBufferSource {
        public final List<RenderType> types = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            types.add(type);
            return new BufferBuilder();
        }
    }
}
