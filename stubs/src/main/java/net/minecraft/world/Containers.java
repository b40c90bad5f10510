// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** Drops the stack as an item entity at the position, with a little random motion. */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) return;
        ItemEntity e = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.m_41777_());
        e.m_20334_(level.f_46441_.m_188583_() * 0.05, level.f_46441_.m_188583_() * 0.05 + 0.2, level.f_46441_.m_188583_() * 0.05);
        level.m_7967_(e);
        stack.m_41764_(0);
    }
}
