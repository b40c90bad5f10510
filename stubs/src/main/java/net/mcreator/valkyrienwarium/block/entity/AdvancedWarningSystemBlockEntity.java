// Stand-in for Valkyrien Warium: the advanced warning system's block entity; saves and loads its own
// "LockWarning" state besides the persistent data.
package net.mcreator.valkyrienwarium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AdvancedWarningSystemBlockEntity extends BlockEntity {
    public int warningTicks;

    public AdvancedWarningSystemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("LockWarning", warningTicks);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        warningTicks = tag.m_128451_("LockWarning");
    }
}
