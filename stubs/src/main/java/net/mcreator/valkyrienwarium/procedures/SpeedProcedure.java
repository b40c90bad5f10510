// Stand-in for Valkyrien Warium: the vehicle speed readout, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public class SpeedProcedure {
    /** Speed in blocks a second of the ship the entity is on (0 off a ship). */
    public static double execute(LevelAccessor world, Entity entity) {
        if (entity == null) return 0;
        Ship ship = ValkyrienSkies.getShipManagingEntity(entity);
        return ship == null ? 0 : ship.getVelocity().length();
    }
}
