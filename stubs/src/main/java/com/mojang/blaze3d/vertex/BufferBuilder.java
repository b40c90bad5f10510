// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.vertex;

/** Collects vertices between begin and end; only their number is kept. */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    /** A finished batch of vertices. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) { }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {   // begin
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public void m_5752_() { vertices++; }

    public RenderedBuffer m_231175_() {   // end
        RenderedBuffer b = new RenderedBuffer(mode, format, vertices);
        vertices = 0;
        return b;
    }
}
