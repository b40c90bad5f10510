// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.vertex;

/** The vertex layouts the mod names. */
public class DefaultVertexFormat {
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
}
