package com.weldaTo.compat.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

/**
 * Client-only. Every lookup catches Throwable and falls back to null, false or the input, so ship
 * lookup failures never reach callers.
 */
@OnlyIn(Dist.CLIENT)
public final class ValkyrienSkiesClientHelper {
    private ValkyrienSkiesClientHelper() {
    }

    /**
     * Gets a loaded ship that manages the given position (for shipyard coordinates).
     */
    public static ClientShip getLoadedShipManagingPos(Level level, BlockPos pos) {
        if (!(level instanceof ClientLevel clientLevel) || pos == null) {
            return null;
        }
        try {
            return VSGameUtilsKt.getLoadedShipManagingPos(clientLevel, Vec3.m_82512_(pos));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true if viewer is mounted to the same ship as cameraPos (and cameraPos is on a ship).
     */
    public static boolean isPlayerMountedToSameShipAsCamera(Level level, Entity viewer, BlockPos cameraPos) {
        if (!(level instanceof ClientLevel clientLevel) || viewer == null || cameraPos == null) {
            return false;
        }
        try {
            ShipMountedToData mount = VSGameUtilsKt.getShipMountedToData(viewer, null);
            if (mount == null || mount.getShipMountedTo() == null) {
                return false;
            }
            ClientShip cameraShip = VSGameUtilsKt.getLoadedShipManagingPos(clientLevel, Vec3.m_82512_(cameraPos));
            if (cameraShip == null) {
                return false;
            }
            // False whenever the camera position is not on a loaded ship, even if the viewer is
            // mounted to one.
            return mount.getShipMountedTo().getId() == cameraShip.getId();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Converts a shipyard-space position (world pos on a ship) to world render coordinates.
     *
     * Uses {@link ClientShip#getRenderTransform()} when available, otherwise falls back to
     * {@link VSGameUtilsKt#toWorldCoordinates}.
     */
    public static Vec3 toWorldRenderCoordinates(Level level, Vec3 shipyardPos) {
        // Null input comes back unchanged, so a null position stays null.
        if (level == null || shipyardPos == null) {
            return shipyardPos;
        }
        try {
            if (level instanceof ClientLevel clientLevel) {
                ClientShip ship = VSGameUtilsKt.getLoadedShipManagingPos(clientLevel, shipyardPos);
                if (ship != null) {
                    ShipTransform renderTransform = ship.getRenderTransform();
                    if (renderTransform != null) {
                        // Copied into a JOML vector because transformPosition rewrites its
                        // argument in place.
                        Vector3d tmp = new Vector3d(shipyardPos.f_82479_, shipyardPos.f_82480_, shipyardPos.f_82481_);
                        renderTransform.getShipToWorld().transformPosition(tmp);
                        return new Vec3(tmp.x, tmp.y, tmp.z);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Fall back to the util below.
        }
        // Reached when the level is not a ClientLevel, no ship is loaded there, the ship has no
        // render transform, or the lookup threw.
        return VSGameUtilsKt.toWorldCoordinates(level, shipyardPos);
    }

    /**
     * Overload taking an anchorPos; the anchor is only null-checked before delegating to the two-argument version.
     */
    public static Vec3 toWorldRenderCoordinates(Level level, BlockPos anchorPos, Vec3 shipyardPos) {
        // A null anchor returns shipyardPos untransformed, even when that position lies on a ship.
        if (level == null || anchorPos == null || shipyardPos == null) {
            return shipyardPos;
        }
        return toWorldRenderCoordinates(level, shipyardPos);
    }

    /**
     * Converts a shipyard-space direction vector to world space.
     *
     * For rotations only, converting a direction is done by transforming a point and a point + vector and taking the
     * difference (translations cancel out).
     */
    public static Vec3 toWorldRenderDirection(Level level, BlockPos anchorPos, Vec3 localDirection) {
        if (level == null || anchorPos == null || localDirection == null) {
            return localDirection;
        }
        try {
            // The ship is found from the anchor, because a direction alone has no position to look
            // up.
            ClientShip ship = getLoadedShipManagingPos(level, anchorPos);
            if (ship == null) {
                // With no ship or render transform, the direction is returned unchanged.
                return localDirection;
            }
            ShipTransform renderTransform = ship.getRenderTransform();
            if (renderTransform == null) {
                return localDirection;
            }
            // Any point on the ship works as origin, since translation cancels in end minus start.
            // For example, (0,0,1) on a ship turned 90 degrees about Y becomes a unit vector along
            // the X axis, with no ship offset. Any scale in the transform does carry into the
            // result.
            Vec3 origin = Vec3.m_82512_(anchorPos);
            Vector3d start = new Vector3d(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            Vector3d end = new Vector3d(origin.f_82479_ + localDirection.f_82479_, origin.f_82480_ + localDirection.f_82480_, origin.f_82481_ + localDirection.f_82481_);
            renderTransform.getShipToWorld().transformPosition(start);
            renderTransform.getShipToWorld().transformPosition(end);
            return new Vec3(end.x - start.x, end.y - start.y, end.z - start.z);
        } catch (Throwable ignored) {
            return localDirection;
        }
    }
}
