// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

public enum SlabType implements net.minecraft.util.StringRepresentable {
    TOP, BOTTOM, DOUBLE;
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
