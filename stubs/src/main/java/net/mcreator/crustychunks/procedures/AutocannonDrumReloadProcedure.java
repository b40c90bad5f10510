// Stand-in for Crusty Chunks (Warium): loading an autocannon drum by hand, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AutocannonDrumReloadProcedure {
    /**
     * Moves the ammunition in the player's main hand into the drum's "Ammo", up to 200 small or 75 large rounds, if the
     * drum is empty ("AmmoType" "Null") or holds the same "AmmoType"; then shows the count.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (world.m_5776_() || !(entity instanceof Player player)) return;
        BlockEntity drum = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (drum == null) return;
        CompoundTag data = drum.getPersistentData();
        ItemStack held = player.m_21205_();
        String type = ammoType(held.m_41720_());
        String stored = data.m_128461_("AmmoType");
        int ammo = (int) data.m_128459_("Ammo");
        boolean empty = ammo <= 0 || stored.isEmpty() || stored.equals("Null");
        if (type == null || !empty && !stored.equals(type)) return;
        int capacity = type.startsWith("Small") ? 200 : 75;
        int moved = Math.min(held.m_41613_(), capacity - Math.max(0, ammo));
        if (moved <= 0) return;
        if (!player.m_150110_().f_35937_) held.m_41774_(moved);
        data.m_128347_("Ammo", Math.max(0, ammo) + moved);
        data.m_128359_("AmmoType", type);
        drum.m_6596_();
        player.m_5661_(Component.m_237113_(type + " " + (Math.max(0, ammo) + moved) + "/" + capacity), true);
        Scripts.sound(world, x, y, z, "revolverreload", 1.0F, 0.8F);
    }

    private static String ammoType(Item item) {
        if (item == CrustyChunksModItems.HUGE_BULLET.get()) return "Small";
        if (item == CrustyChunksModItems.HUGE_HE_BULLET.get()) return "SmallHE";
        if (item == CrustyChunksModItems.SMALL_SHELL.get()) return "Large";
        if (item == CrustyChunksModItems.SMALL_FLAK_SHELL.get()) return "LargePF";
        if (item == CrustyChunksModItems.SMALL_AP_SHELL.get()) return "LargeAP";
        return null;
    }
}
