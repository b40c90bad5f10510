// Stand-in for Minecraft: only what this mod calls, kept plain. Damage types the mod names only by field carry the field name.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268433_ = key("f_268433_");
    ResourceKey<DamageType> f_268468_ = key("f_268468_");
    ResourceKey<DamageType> f_268631_ = key("f_268631_");

    private static ResourceKey<DamageType> key(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id)); }
}
