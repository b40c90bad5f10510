// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Fixed-width font: every character is 6 px wide, a line is 9 px high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;   // line height

    public int m_92895_(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int m_92852_(Component text) { return text == null ? 0 : m_92895_(text.getString()); }
}
