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
    /**
     * Does nothing, and the check below always gives false; Minecraft's base class ticks
     * regeneration, poison, wither and hunger.
     */
    public void m_6742_(LivingEntity entity, int amplifier) { }
    public boolean m_6584_(int duration, int amplifier) { return false; }
    /**
     * Empty here; Forge's default is a milk bucket.
     */
    public List<ItemStack> getCurativeItems() { return List.of(); }

    private final java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers = new java.util.LinkedHashMap<>();
    /** Adds an attribute modifier that the effect carries while active. */
    public MobEffect m_19472_(net.minecraft.world.entity.ai.attributes.Attribute attribute, String uuid, double amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation op) {
        modifiers.put(attribute, new net.minecraft.world.entity.ai.attributes.AttributeModifier(java.util.UUID.fromString(uuid), toString(), amount, op));
        return this;
    }
    public java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> standInModifiers() { return modifiers; }
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
