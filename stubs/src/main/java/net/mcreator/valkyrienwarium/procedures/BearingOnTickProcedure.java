// Stand-in for Valkyrien Warium: the turret bearing's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.mcreator.valkyrienwarium.ships.ForceMode;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class BearingOnTickProcedure {
    /**
     * While a "Key" (Pitch+/-, Yaw+/-) is held, turns the turret ship holding the linked control block
     * (ControlX/Y/Z) about its own X (pitch) or Y (yaw) axis with the bearing's "Torque" (default 20000).
     */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        // One exit, so hooks at the end of execute run on every tick.
        BlockEntity be = world instanceof ServerLevel ? world.m_7702_(BlockPos.m_274561_(x, y, z)) : null;
        if (be != null) turn((ServerLevel) world, be.getPersistentData());
    }

    private static void turn(ServerLevel level, CompoundTag data) {
        String key = data.m_128461_("Key");
        if (!key.startsWith("Pitch") && !key.startsWith("Yaw")) return;
        LoadedServerShip turret = VSGameUtilsKt.getLoadedShipManagingPos(level,
                BlockPos.m_274561_(data.m_128459_("ControlX"), data.m_128459_("ControlY"), data.m_128459_("ControlZ")));
        if (turret == null) return;
        double torque = (data.m_128441_("Torque") ? data.m_128459_("Torque") : 20000.0) * (key.endsWith("-") ? -1 : 1);
        Vector3d axis = key.startsWith("Pitch") ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
        ForceInducedShips.getOrCreate(turret).addRotation(axis.mul(torque), ForceMode.POSITION);
    }
}
