// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.effect;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    public void m_6742_(LivingEntity entity, int amplifier) { }
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public List<ItemStack> getCurativeItems() { return List.of(); }
}
