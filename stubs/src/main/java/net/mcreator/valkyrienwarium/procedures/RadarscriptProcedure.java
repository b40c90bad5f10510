// Stand-in for Valkyrien Warium: the radar sweep, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class RadarscriptProcedure {
    private static final int MAX_TARGETS = 64;

    /** Sweeps for the control block named by the radar's ControlX/Y/Z, out to its "Range" (default 2000). */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockEntity radar = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (radar == null) return;
        CompoundTag data = radar.getPersistentData();
        if (!data.m_128441_("ControlX")) return;
        execute(world, x, y, z, blockstate, data.m_128459_("ControlX"), data.m_128459_("ControlY"), data.m_128459_("ControlZ"),
                data.m_128441_("Range") ? data.m_128459_("Range") : 2000.0);
    }

    /**
     * Every other ship whose world box centre is within range of the radar becomes a target slot of the
     * linked control block, nearest first: "Targets", and per slot n "TargetX/Y/Zn" (block), "TMX/Y/Zn"
     * (motion a tick) and "TargetConfirmationn" (1; 0 for slots no longer used). The ship in the control's
     * "SelectedTarget" slot is told it is locked ("RadarPing").
     */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate,
            double linkedX, double linkedY, double linkedZ, double radarMaxRange) {
        if (!(world instanceof ServerLevel level)) return;
        BlockEntity control = level.m_7702_(BlockPos.m_274561_(linkedX, linkedY, linkedZ));
        if (control == null) return;
        BlockPos radarPos = BlockPos.m_274561_(x, y, z);
        Vec3 radar = VSGameUtilsKt.toWorldCoordinates(level, Vec3.m_82512_(radarPos));
        Ship own = VSGameUtilsKt.getShipManagingPos(level, radarPos);
        List<Ship> found = new ArrayList<>();
        for (Ship ship : VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips())
            if ((own == null || ship.getId() != own.getId()) && centre(ship).m_82554_(radar) <= radarMaxRange) found.add(ship);
        found.sort(Comparator.comparingDouble(s -> centre(s).m_82554_(radar)));
        if (found.size() > MAX_TARGETS) found = found.subList(0, MAX_TARGETS);

        CompoundTag c = control.getPersistentData();
        int previous = (int) c.m_128459_("Targets");
        for (int n = 1; n <= found.size(); n++) {
            Vec3 centre = centre(found.get(n - 1));
            Vector3dc v = found.get(n - 1).getVelocity();
            c.m_128347_("TargetX" + n, Math.floor(centre.f_82479_));
            c.m_128347_("TargetY" + n, Math.floor(centre.f_82480_));
            c.m_128347_("TargetZ" + n, Math.floor(centre.f_82481_));
            c.m_128347_("TMX" + n, v.x() / 20.0);
            c.m_128347_("TMY" + n, v.y() / 20.0);
            c.m_128347_("TMZ" + n, v.z() / 20.0);
            c.m_128347_("TargetConfirmation" + n, 1.0);
        }
        for (int n = found.size() + 1; n <= previous; n++) c.m_128347_("TargetConfirmation" + n, 0.0);
        c.m_128347_("Targets", found.size());
        int selected = (int) c.m_128459_("SelectedTarget");
        if (selected >= 1 && selected <= found.size() && found.get(selected - 1) instanceof LoadedServerShip locked)
            ForceInducedShips.getOrCreate(locked).addBoolData("RadarPing", true);
        control.m_6596_();
    }

    private static Vec3 centre(Ship ship) {
        AABBdc box = ship.getWorldAABB();
        return new Vec3((box.minX() + box.maxX()) / 2, (box.minY() + box.maxY()) / 2, (box.minZ() + box.maxZ()) / 2);
    }
}
