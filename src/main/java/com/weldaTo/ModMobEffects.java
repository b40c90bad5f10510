/*
 * Registers the mod's two custom status effects, smoking and nicotine_addict, in a deferred
 * register that takes effect once register receives an event bus.
 */
package com.weldaTo;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMobEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "wariumtactics");

    /**
     * Builds a SmokingEffect subclass with an empty curative list, so curative items such as milk
     * do not clear it, and attaches an attribute modifier of amount 0.0 under ADDITION, which
     * leaves that attribute's value unchanged.
     */
    public static final RegistryObject<MobEffect> SMOKING = MOB_EFFECTS.register("smoking",
            () -> new SmokingEffect() {
                @Override
                public List<ItemStack> getCurativeItems() {
                    return Collections.emptyList();
                }
            }.m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", 0.0, AttributeModifier.Operation.ADDITION));

    public static final RegistryObject<MobEffect> NICOTINE_ADDICT = MOB_EFFECTS.register("nicotine_addict",
            NicotineAddictEffect::new);

    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
