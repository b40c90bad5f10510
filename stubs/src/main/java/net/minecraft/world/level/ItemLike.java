// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item m_5456_();
}
