// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
