// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

public final class ValkyrienSkies {
    private ValkyrienSkies() { }

    public static Ship getShipManagingBlock(Level level, BlockPos pos) { return VSGameUtilsKt.getShipManagingPos(level, pos); }
    public static Ship getShipManagingBlock(Level level, int x, int y, int z) { return getShipManagingBlock(level, new BlockPos(x, y, z)); }

    /** The ship holding the entity (or its vehicle) in its shipyard, else the ship it is mounted to. */
    public static Ship getShipManagingEntity(Entity entity) {
        if (entity == null) return null;
        Ship ship = VSGameUtilsKt.getShipManagingPos(entity.m_9236_(), entity.m_20183_());
        if (ship == null && entity.m_20202_() != null) ship = VSGameUtilsKt.getShipManagingPos(entity.m_9236_(), entity.m_20202_().m_20183_());
        if (ship == null) {
            ShipMountedToData mount = VSGameUtilsKt.getShipMountedToData(entity, null);
            if (mount != null) ship = mount.getShipMountedTo();
        }
        return ship;
    }

    public static Vec3 positionToWorld(Level level, Vec3 pos) { return VSGameUtilsKt.toWorldCoordinates(level, pos); }
}
