// Stand-in for Crusty Chunks (Warium): loading and unloading the grenade launcher, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class GrenadeLauncherReloadProcedure {
    /**
     * With the launcher in the main hand: a grenade shell in the off hand is loaded ("Loaded", "AmmoType" 1); a loaded
     * launcher with an empty off hand gives its shell back.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        Item launcher = ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "grenade_launcher"));
        Item shell = ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "grenade_shell"));
        ItemStack gun = living.m_21205_(), other = living.m_21206_();
        if (gun.m_41720_() != launcher) return;
        CompoundTag tag = gun.m_41784_();
        if (!tag.m_128471_("Loaded") && other.m_41720_() == shell) {
            other.m_41774_(1);
            tag.m_128379_("Loaded", true);
            tag.m_128347_("AmmoType", 1);
        } else if (tag.m_128471_("Loaded") && (int) tag.m_128459_("AmmoType") == 1 && other.m_41619_() && living instanceof Player player) {
            player.m_36176_(new ItemStack(shell), false);
            tag.m_128379_("Loaded", false);
            tag.m_128347_("AmmoType", 0);
        } else {
            return;
        }
        tag.m_128359_("geckoAnim", "Reload");
        Scripts.sound(world, x, y, z, "revolverreload", 1.0F, 0.8F);
    }
}
