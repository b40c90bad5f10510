// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.chat;

public class Style {
    public static final Style f_131099_ = new Style(null, false);
    private final Integer color;
    private final boolean bold;

    private Style(Integer color, boolean bold) { this.color = color; this.bold = bold; }

    public Integer getColor() { return color; }
    public boolean m_131154_() { return bold; }
    public Style m_131148_(TextColor c) { return new Style(c == null ? null : c.m_131265_(), bold); }
    public Style m_178520_(int rgb) { return new Style(rgb, bold); }
    public Style m_131136_(Boolean b) { return new Style(color, b != null && b); }
    /**
     * Applies only bold and colour; the game applies every formatting code.
     */
    public Style m_131157_(net.minecraft.ChatFormatting f) { return f == net.minecraft.ChatFormatting.BOLD ? m_131136_(true) : f.m_126665_() == null ? this : m_178520_(f.m_126665_()); }
}
