// Stand-in for the Valkyrien Warium mod: only what this mod calls, kept plain. A seat that keeps the
// pilot's radar targets in synched data.
package net.mcreator.valkyrienwarium.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SeatEntityEntity extends Entity {
    public static final EntityDataAccessor<Integer> DATA_Targets = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_SelectedTarget = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetX = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetY = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetZ = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);

    public SeatEntityEntity(EntityType<SeatEntityEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(DATA_Targets, 0);
        f_19804_.m_135372_(DATA_SelectedTarget, 0);
        f_19804_.m_135372_(DATA_TargetX, 0);
        f_19804_.m_135372_(DATA_TargetY, 0);
        f_19804_.m_135372_(DATA_TargetZ, 0);
    }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
