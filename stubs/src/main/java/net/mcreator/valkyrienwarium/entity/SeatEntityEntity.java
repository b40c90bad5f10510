// Stand-in for the Valkyrien Warium mod: only what this mod calls, kept plain. A seat that keeps the
// pilot's radar targets, weapon channel and the attitude of its ship in synched data.
package net.mcreator.valkyrienwarium.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public class SeatEntityEntity extends Entity {
    public static final EntityDataAccessor<Integer> DATA_Targets = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_SelectedTarget = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetX = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetY = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_TargetZ = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_Roll = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_Pitch = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> DATA_Channel = SynchedEntityData.m_135353_(SeatEntityEntity.class, EntityDataSerializers.f_135028_);

    public SeatEntityEntity(EntityType<SeatEntityEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(DATA_Targets, 0);
        f_19804_.m_135372_(DATA_SelectedTarget, 0);
        f_19804_.m_135372_(DATA_TargetX, 0);
        f_19804_.m_135372_(DATA_TargetY, 0);
        f_19804_.m_135372_(DATA_TargetZ, 0);
        f_19804_.m_135372_(DATA_Roll, 0);
        f_19804_.m_135372_(DATA_Pitch, 0);
        f_19804_.m_135372_(DATA_Channel, 0);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        f_19804_.m_135381_(DATA_SelectedTarget, tag.m_128451_("SelectedTarget"));
        f_19804_.m_135381_(DATA_Channel, tag.m_128451_("Channel"));
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("SelectedTarget", f_19804_.m_135370_(DATA_SelectedTarget));
        tag.m_128405_("Channel", f_19804_.m_135370_(DATA_Channel));
    }

    /**
     * On the server: the attitude of the ship under the seat (degrees), and the radar picture of the linked
     * control block (ControlX/Y/Z): the seat's selected slot is written to the control's "SelectedTarget",
     * its target count and the selected slot's block are read back.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        Ship ship = ValkyrienSkies.getShipManagingEntity(this);
        if (ship != null) {
            Vector3d forward = ship.getTransform().getShipToWorldRotation().transform(new Vector3d(0, 0, -1));
            Vector3d right = ship.getTransform().getShipToWorldRotation().transform(new Vector3d(1, 0, 0));
            f_19804_.m_135381_(DATA_Pitch, (int) Math.round(Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, forward.y))))));
            f_19804_.m_135381_(DATA_Roll, (int) Math.round(Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, right.y))))));
        }
        CompoundTag link = getPersistentData();
        if (!link.m_128441_("ControlX")) return;
        BlockEntity control = m_9236_().m_7702_(BlockPos.m_274561_(link.m_128459_("ControlX"), link.m_128459_("ControlY"), link.m_128459_("ControlZ")));
        if (control == null) return;
        CompoundTag c = control.getPersistentData();
        int selected = f_19804_.m_135370_(DATA_SelectedTarget);
        c.m_128347_("SelectedTarget", selected);
        f_19804_.m_135381_(DATA_Targets, (int) c.m_128459_("Targets"));
        if (selected > 0 && c.m_128459_("TargetConfirmation" + selected) > 0) {
            f_19804_.m_135381_(DATA_TargetX, (int) c.m_128459_("TargetX" + selected));
            f_19804_.m_135381_(DATA_TargetY, (int) c.m_128459_("TargetY" + selected));
            f_19804_.m_135381_(DATA_TargetZ, (int) c.m_128459_("TargetZ" + selected));
        }
    }
}
