// Stand-in for Minecraft: only what this mod calls, kept plain. Tabs the mod names only by field carry the field name as id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256750_ = key("f_256750_");
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("f_256797_");
    public static final ResourceKey<CreativeModeTab> f_256968_ = key("f_256968_");
    public static final ResourceKey<CreativeModeTab> f_257028_ = key("f_257028_");

    private static ResourceKey<CreativeModeTab> key(String id) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab")), new ResourceLocation("minecraft", id));
    }
}
