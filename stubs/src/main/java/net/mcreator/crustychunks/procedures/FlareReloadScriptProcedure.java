// Stand-in for Crusty Chunks (Warium): loading the flare pistol, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class FlareReloadScriptProcedure {
    /** An empty flare pistol in the main hand takes one flare from the off hand and is "Loaded". */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        ItemStack pistol = living.m_21205_(), other = living.m_21206_();
        if (pistol.m_41720_() != ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "flare_pistol"))
                || other.m_41720_() != ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "flare"))
                || pistol.m_41784_().m_128471_("Loaded")) return;
        other.m_41774_(1);
        pistol.m_41784_().m_128379_("Loaded", true);
        pistol.m_41784_().m_128359_("geckoAnim", "load");
        Scripts.sound(world, x, y, z, "revolver", 1.0F, 1.0F);
    }
}
