// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.shaders;

/** A named shader parameter holding float values. */
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public void m_5985_(float v) { values[0] = v; }

    public void m_7971_(float a, float b) { values[0] = a; values[1] = b; }

    public String standInName() { return name; }
    public float[] standInValues() { return values; }
}
