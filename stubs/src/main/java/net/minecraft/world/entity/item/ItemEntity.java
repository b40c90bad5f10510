// Stand-in for Minecraft: only what this mod calls, kept plain. An item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> STAND_IN_TYPE = EntityType.Builder.<ItemEntity>m_20704_((t, l) -> new ItemEntity(l, 0, 0, 0, ItemStack.f_41583_), MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    private ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { super(STAND_IN_TYPE, level); m_6034_(x, y, z); this.stack = stack; }

    private int pickupDelay;
    public ItemStack m_32055_() { return stack; }
    public void m_32045_(ItemStack s) { stack = s; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    public int standInPickupDelay() { return pickupDelay; }
    /**
     * Only the delay counts down here. Minecraft also moves, merges and despawns the item, and
     * never counts down a delay of 32767.
     */
    @Override public void m_8119_() { super.m_8119_(); if (pickupDelay > 0) pickupDelay--; }
    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
