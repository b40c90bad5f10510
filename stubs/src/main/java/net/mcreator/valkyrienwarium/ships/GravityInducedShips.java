// Stand-in for Valkyrien Warium: only what this mod calls, kept plain.
package net.mcreator.valkyrienwarium.ships;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** The gravity factor (1 = normal) of the ship holding a block; kept per ship. */
public final class GravityInducedShips {
    private static final Map<Long, GravityInducedShips> BY_SHIP = new HashMap<>();
    private double gravity = 1.0;

    /** The record of the ship managing pos, or null when the block is on no ship. */
    public static synchronized GravityInducedShips get(Level level, BlockPos pos) {
        Ship ship = VSGameUtilsKt.getShipManagingPos(level, pos);
        return ship == null ? null : BY_SHIP.computeIfAbsent(ship.getId(), id -> new GravityInducedShips());
    }

    public Double getGravity() { return gravity; }
    public void setGravity(double gravity) { this.gravity = gravity; }
}
