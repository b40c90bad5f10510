// Stand-in for Minecraft: only what this mod calls, kept plain. Sounds the mod names only by field carry the field name as id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Each sound is registered in the Forge sound store as minecraft:<field name>, so a lookup by the
 * game's own sound id finds nothing here.
 */
public class SoundEvents {
    public static final SoundEvent f_11778_ = register("f_11778_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11932_ = register("f_11932_");
    public static final SoundEvent f_12013_ = register("f_12013_");
    public static final SoundEvent f_12016_ = register("f_12016_");
    public static final SoundEvent f_12028_ = register("f_12028_");
    public static final SoundEvent f_12029_ = register("f_12029_");
    public static final SoundEvent f_12056_ = register("f_12056_");
    public static final SoundEvent f_12088_ = register("f_12088_");
    public static final SoundEvent f_12290_ = register("f_12290_");
    public static final SoundEvent f_12389_ = register("f_12389_");
    public static final SoundEvent f_12392_ = register("f_12392_");
    public static final net.minecraft.core.Holder.Reference<SoundEvent> f_12490_ = holder(register("f_12490_"));
    public static final SoundEvent f_144231_ = register("f_144231_");
    public static final SoundEvent f_144232_ = register("f_144232_");

    private static net.minecraft.core.Holder.Reference<SoundEvent> holder(SoundEvent e) {
        return new net.minecraft.core.Holder.Reference<>(net.minecraft.resources.ResourceKey.m_135785_(net.minecraftforge.registries.ForgeRegistries.Keys.SOUND_EVENTS, e.m_11660_()), e);
    }
    private static SoundEvent register(String id) {
        SoundEvent e = SoundEvent.m_262824_(new ResourceLocation("minecraft", id));
        net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.standInRegister(e.m_11660_(), e);
        return e;
    }
}
