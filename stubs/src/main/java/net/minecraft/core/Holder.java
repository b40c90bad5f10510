// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
    static <T> Holder<T> m_205709_(T value) { return () -> value; }
}
