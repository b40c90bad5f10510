// Stand-in for Crusty Chunks (Warium): a gun's cooldown tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class GunCooldownOverrideProcedure {
    /** Counts the gun's "Cooldown" down by one a tick, to 0. */
    public static void execute(ItemStack itemstack) {
        CompoundTag tag = itemstack.m_41784_();
        if (tag.m_128459_("Cooldown") > 0) tag.m_128347_("Cooldown", Math.max(0, tag.m_128459_("Cooldown") - 1));
    }
}
