// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.chat;

public class TextColor {
    private final int rgb;
    private TextColor(int rgb) { this.rgb = rgb; }
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }
    public int m_131265_() { return rgb; }
}
