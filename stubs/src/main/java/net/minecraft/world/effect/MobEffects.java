// Stand-in for Minecraft: only what this mod calls, kept plain.
// Effects the mod names only by field carry the field name as id, except those the mod's code says what they are.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final MobEffect f_19597_ = register("f_19597_", MobEffectCategory.NEUTRAL, 0x808080);
    public static final MobEffect f_19599_ = register("f_19599_", MobEffectCategory.NEUTRAL, 0x808080);
    public static final MobEffect f_19605_ = register("f_19605_", MobEffectCategory.NEUTRAL, 0x808080);
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19611_ = register("night_vision", MobEffectCategory.BENEFICIAL, 0x1F1FA1);
    public static final MobEffect f_19613_ = register("f_19613_", MobEffectCategory.NEUTRAL, 0x808080);

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        MobEffect e = new MobEffect(category, color);
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.standInRegister(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
