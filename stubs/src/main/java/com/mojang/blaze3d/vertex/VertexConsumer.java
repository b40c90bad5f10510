// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.vertex;

/** Takes vertices; nothing is drawn. */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);   // position
    VertexConsumer m_7421_(float u, float v);               // texture uv
    void m_5752_();                                         // end vertex
}
