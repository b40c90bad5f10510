// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return new MutableComponent("", null, new Object[0]); }

    /** The text as shown: literal text, or the translation key with its arguments (no language files are read). */
    String getString();
    default String m_6111_() { return getString(); }
    Style m_7383_();
}
