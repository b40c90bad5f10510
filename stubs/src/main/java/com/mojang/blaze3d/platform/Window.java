// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.platform;

/** The game window: a pixel size and a gui scale; no real window is opened. */
public class Window {
    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85445_() { return (int) Math.ceil(width / guiScale); }    // gui scaled width
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }   // gui scaled height
    public double m_85449_() { return guiScale; }
    public int standInWidth() { return width; }
    public int standInHeight() { return height; }
}
