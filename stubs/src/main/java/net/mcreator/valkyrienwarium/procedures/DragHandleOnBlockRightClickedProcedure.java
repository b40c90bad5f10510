// Stand-in for Valkyrien Warium: using the drag handle, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class DragHandleOnBlockRightClickedProcedure {
    /** Sets the handle's pull (PullX/Y/Z) towards the user, against their look, scaled by its "Strength" (default 1). */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        BlockEntity be = entity == null ? null : world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (be != null) {
            CompoundTag data = be.getPersistentData();
            double strength = data.m_128441_("Strength") ? data.m_128459_("Strength") : 1.0;
            Vec3 pull = entity.m_20154_().m_82490_(-strength);
            data.m_128347_("PullX", pull.f_82479_);
            data.m_128347_("PullY", pull.f_82480_);
            data.m_128347_("PullZ", pull.f_82481_);
            be.m_6596_();
        }
    }
}
