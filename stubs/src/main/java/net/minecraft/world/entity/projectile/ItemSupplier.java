// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
    net.minecraft.world.item.ItemStack m_7846_();
}
