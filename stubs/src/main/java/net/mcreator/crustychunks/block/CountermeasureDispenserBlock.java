// Stand-in for Crusty Chunks (Warium): the countermeasure dispenser block, kept plain.
package net.mcreator.crustychunks.block;

import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CountermeasureDispenserBlock extends CrustyMachineBlock {
    public CountermeasureDispenserBlock() { super(CountermeasureDispenserBlock::tick, null); }

    /** While powered it throws one flare from its "Ammo" out of its face every 10 ticks. */
    private static void tick(LevelAccessor world, double x, double y, double z, BlockState state) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null) return;
        CompoundTag data = be.getPersistentData();
        if (data.m_128459_("cooldown") > 0) { data.m_128347_("cooldown", data.m_128459_("cooldown") - 1); return; }
        if (!level.m_276867_(pos) || data.m_128459_("Ammo") < 1) return;
        Direction face = state.m_61138_(FACING) ? state.m_61143_(FACING) : Direction.UP;
        FlareProjectileEntity flare = new FlareProjectileEntity(CrustyChunksModEntities.FLARE_PROJECTILE.get(), level);
        flare.m_6034_(x + 0.5 + face.m_122429_(), y + 0.5 + face.m_122430_(), z + 0.5 + face.m_122431_());
        flare.m_6686_(face.m_122429_(), face.m_122430_() + 0.5, face.m_122431_(), 1.5F, 10.0F);
        level.m_7967_(flare);
        data.m_128347_("Ammo", data.m_128459_("Ammo") - 1);
        data.m_128347_("cooldown", 10);
        be.m_6596_();
    }
}
