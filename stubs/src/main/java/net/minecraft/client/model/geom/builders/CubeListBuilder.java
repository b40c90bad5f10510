// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Builds the boxes of one part; each box takes the texture offset set before it. */
public class CubeListBuilder {
    /** A box: corner and size in pixels, texture offset, growth. */
    public record Cube(int u, int v, float x, float y, float z, float w, float h, float d, float grow) { }

    private final List<Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }   // create

    public CubeListBuilder m_171514_(int u, int v) {   // texture offset
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {   // add box
        cubes.add(new Cube(u, v, x, y, z, w, h, d, grow.grow()));
        return this;
    }

    public List<Cube> standInCubes() { return cubes; }
}
