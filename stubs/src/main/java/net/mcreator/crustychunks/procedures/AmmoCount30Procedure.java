// Stand-in for Crusty Chunks (Warium): the ammunition line of a 30-round magazine's tooltip, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.item.ItemStack;

public class AmmoCount30Procedure {
    /** "Ammo: n/30" from the stack's "Ammo". */
    public static String execute(ItemStack itemstack) {
        return "Ammo: " + (int) Math.floor(itemstack.m_41784_().m_128459_("Ammo")) + "/30";
    }
}
