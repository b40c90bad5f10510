// Stand-in for Crusty Chunks (Warium): linking two blocks with a hose, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class HoseConnectionProcedure {
    /**
     * First click on a block with a block entity selects it (the hose keeps "SelectedX/Y/Z"); a click on another such
     * block within 25 blocks links it: that block keeps the offset to the selected one in "ConnectionX/Y/Z".
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (entity == null || itemstack == null || world.m_5776_()) return;
        BlockEntity be = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (be == null) return;
        CompoundTag tag = itemstack.m_41784_();
        if (!tag.m_128471_("Selected")) {
            tag.m_128347_("SelectedX", x);
            tag.m_128347_("SelectedY", y);
            tag.m_128347_("SelectedZ", z);
            tag.m_128379_("Selected", true);
            if (entity instanceof Player p) p.m_5661_(Component.m_237113_("Position 1 Selected!"), true);
            return;
        }
        double sx = tag.m_128459_("SelectedX"), sy = tag.m_128459_("SelectedY"), sz = tag.m_128459_("SelectedZ");
        tag.m_128379_("Selected", false);
        if (Math.abs(sx - x) > 25 || Math.abs(sy - y) > 25 || Math.abs(sz - z) > 25) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237113_("Too far away."), true);
            return;
        }
        be.getPersistentData().m_128347_("ConnectionX", x - sx);
        be.getPersistentData().m_128347_("ConnectionY", y - sy);
        be.getPersistentData().m_128347_("ConnectionZ", z - sz);
        be.m_6596_();
        if (entity instanceof Player p) p.m_5661_(Component.m_237113_("Link Successful!"), true);
        if (entity instanceof LivingEntity living && itemstack.m_41763_()) itemstack.m_41622_(1, living, e -> { });
    }
}
