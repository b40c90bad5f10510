// Stand-in for Valkyrien Warium: the advanced warning system's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.mcreator.valkyrienwarium.block.entity.AdvancedWarningSystemBlockEntity;
import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class LockWarningTickProcedure {
    /** Hold time of a warning after the last radar lock, in ticks. */
    private static final int HOLD_TICKS = 40;

    /**
     * Takes the "RadarPing" a radar left on this block's ship (clearing it) and keeps the warning up
     * for HOLD_TICKS after the last one; "LockWarning" in the block's data is 1 while it is up.
     */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        if (!(world instanceof ServerLevel level)) return;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof AdvancedWarningSystemBlockEntity aws)) return;
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        boolean ping = false;
        if (ship != null) {
            ForceInducedShips data = ForceInducedShips.getOrCreate(ship);
            ping = Boolean.TRUE.equals(data.getBoolData("RadarPing"));
            if (ping) data.addBoolData("RadarPing", false);
        }
        aws.warningTicks = ping ? HOLD_TICKS : Math.max(0, aws.warningTicks - 1);
        be.getPersistentData().m_128347_("LockWarning", aws.warningTicks > 0 ? 1 : 0);
        be.m_6596_();
    }
}
