// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130940_(net.minecraft.ChatFormatting f) { style = style.m_131157_(f); return this; }
    public MutableComponent m_130948_(Style s) { style = s; return this; }
    /**
     * Replaces the whole style; the game merges the given style over the current one, keeping
     * fields it leaves unset.
     */
    public MutableComponent m_6270_(Style s) { return m_130948_(s); }
    public MutableComponent m_130944_(net.minecraft.ChatFormatting... fs) { for (var f : fs) m_130940_(f); return this; }
    public MutableComponent m_6881_() { MutableComponent c = new MutableComponent(literal, key, args); c.siblings.addAll(siblings); c.style = style; return c; }
    @Override public Style m_7383_() { return style; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder();
        if (literal != null) sb.append(literal);
        else {
            sb.append(key);
            for (Object a : args) sb.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
    @Override public String toString() { return getString(); }
}
