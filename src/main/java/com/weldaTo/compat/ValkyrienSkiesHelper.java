package com.weldaTo.compat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

/**
 * Helper for Valkyrien Skies compatibility using reflection.
 */
public class ValkyrienSkiesHelper {
    /**
     * The static lookups below resolve this class by name; without Valkyrien Skies, Class.forName
     * throws and each public caller falls back.
     */
    private static final String VS_GAME_UTILS = "org.valkyrienskies.mod.common.VSGameUtilsKt";

    /**
     * Method handles are resolved on first use and then reused for the rest of the run;
     * getLoadedShips is resolved again for a ship world of another class.
     */
    private static Method getShipObjectWorld;
    private static Method getAllShips;
    private static Method getLoadedShips;
    private static Method getShipManagingPos;
    private static Method getInertiaData;
    private static Method getCenterOfMassInWorld;
    private static Method getShipsIntersecting;

    private static Method vecX;
    private static Method vecY;
    private static Method vecZ;

    // Get all loaded VS ships for client or server
    public static Iterable<?> getLoadedShips(Level level) {
        // Any failure, including Valkyrien Skies not being installed, yields an empty list, so
        // callers can iterate without checks.
        try {
            Object shipWorld = getShipObjectWorld(level);
            if (shipWorld == null) return Collections.emptyList();
            // Resolved from the runtime class of the ship world; resolved again whenever a ship
            // world is not an instance of the cached Method's declaring class.
            if (getLoadedShips == null || !getLoadedShips.getDeclaringClass().isInstance(shipWorld)) {
                getLoadedShips = shipWorld.getClass().getMethod("getLoadedShips");
                getLoadedShips.setAccessible(true);
            }
            return (Iterable<?>) getLoadedShips.invoke(shipWorld);
        } catch (Exception e) {
            System.out.println("[DEBUG_LOG] Exception in getLoadedShips: " + e);
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Never returns null: "Unknown Ship" covers a null ship and every lookup failure.
     */
    public static String getShipName(Object ship) {
        if (ship == null) return "Unknown Ship";
        // Accessors are tried in order and the first non-null result wins, so a ship with a slug
        // never reports its name or id.
        try {
            // Try common API patterns
            String name = tryMethods(ship, "getSlug", "slug", "getName", "getShipName", "getId");
            if (name != null) return name;
            // Try metadata -> slug if available
            try {
                // Reached only when none of the direct accessors returned a value.
                Method getMetadata = ship.getClass().getMethod("getMetadata");
                getMetadata.setAccessible(true);
                Object metadata = getMetadata.invoke(ship);
                if (metadata == null) return "Unknown Ship";
                name = tryMethods(metadata, "getSlug", "slug", "getName");
                return name != null ? name : "Unknown Ship";
            } catch (Throwable ignored) {
                return "Unknown Ship";
            }
        } catch (Exception e) {
            return "Unknown Ship";
        }
    }

    /**
     * Only public no-argument methods are found; any failure on one name moves on to the next, and
     * a hit returns the value's toString().
     */
    private static String tryMethods(Object obj, String... names) {
        for (String name : names) {
            try {
                Method m = obj.getClass().getMethod(name);
                m.setAccessible(true);
                Object res = m.invoke(obj);
                if (res != null) return res.toString();
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * True if either lookup finds a ship; any exception is logged and reported as false, the same
     * as no ship.
     */
    public static boolean isAnyShipAtPos(Level level, BlockPos pos) {
        try {
            // A one-block box, used only by the intersection fallback.
            AABB box = new AABB(pos);
            // 1) Direct lookup of the ship managing this position
            Object ship = getShipManagingPos(level, pos);
            if (ship != null) {
                System.out.println("[DEBUG_LOG] Ship detected via getShipManagingPos at " + pos + ": " + ship);
                return true;
            }
            // 2) Fallback: intersection query
            Iterable<?> ships = getShipsIntersecting(level, box);
            if (ships == null) return false;
            Iterator<?> it = ships.iterator();
            // Only whether the result is empty matters; the ships themselves are not examined.
            if (it.hasNext()) {
                System.out.println("[DEBUG_LOG] Ship detected via getShipsIntersecting at " + pos);
                return true;
            }
            return false;
        } catch (Exception e) {
            System.out.println("[DEBUG_LOG] Exception in isAnyShipAtPos at " + pos + ": " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Valkyrien Skies' static functions are invoked with a null receiver; lookup errors propagate
     * to the caller.
     */
    static Iterable<?> getShipsIntersecting(Level level, AABB aabb) throws Exception {
        if (getShipsIntersecting == null) {
            Class<?> cls = Class.forName(VS_GAME_UTILS);
            getShipsIntersecting = cls.getMethod("getShipsIntersecting", Level.class, AABB.class);
            getShipsIntersecting.setAccessible(true);
        }
        return (Iterable<?>) getShipsIntersecting.invoke(null, level, aabb);
    }

    private static Object getShipManagingPos(Level level, BlockPos pos) throws Exception {
        if (getShipManagingPos == null) {
            Class<?> cls = Class.forName(VS_GAME_UTILS);
            getShipManagingPos = cls.getMethod("getShipManagingPos", Level.class, BlockPos.class);
            getShipManagingPos.setAccessible(true);
        }
        return getShipManagingPos.invoke(null, level, pos);
    }

    private static Object getShipObjectWorld(Level level) throws Exception {
        if (getShipObjectWorld == null) {
            Class<?> cls = Class.forName(VS_GAME_UTILS);
            getShipObjectWorld = cls.getMethod("getShipObjectWorld", Level.class);
            getShipObjectWorld.setAccessible(true);
        }
        return getShipObjectWorld.invoke(null, level);
    }

    private static Iterable<?> getAllShips(Object shipWorld) throws Exception {
        if (getAllShips == null) {
            getAllShips = shipWorld.getClass().getMethod("getAllShips");
            getAllShips.setAccessible(true);
        }
        return (Iterable<?>) getAllShips.invoke(shipWorld);
    }

    /**
     * Returns null when the transform or the centre-of-mass value is null; only a missing method
     * on the transform triggers the inertia-data fallback, other errors propagate.
     */
    private static Vec3 getCenterOfMassInWorld(Object ship) throws Exception {
        // Try transform.getCenterOfMassInWorld() first
        Method getTransform = ship.getClass().getMethod("getTransform");
        getTransform.setAccessible(true);
        Object transform = getTransform.invoke(ship);
        if (transform == null) {
            System.out.println("[DEBUG_LOG] transform is null for ship " + ship);
            return null;
        }

        Object vec = null;
        try {
            Method getCOM = transform.getClass().getMethod("getCenterOfMassInWorld");
            getCOM.setAccessible(true);
            vec = getCOM.invoke(transform);
        } catch (NoSuchMethodException e) {
            // Fallback: ship.getInertiaData().getCenterOfMassInWorld()
            System.out.println("[DEBUG_LOG] getCenterOfMassInWorld not found on transform, trying inertiaData");
            // If the ship has no getInertiaData, NoSuchMethodException escapes to the caller.
            Method getInertia = ship.getClass().getMethod("getInertiaData");
            getInertia.setAccessible(true);
            Object inertia = getInertia.invoke(ship);
            if (inertia != null) {
                Method getCOM = inertia.getClass().getMethod("getCenterOfMassInWorld");
                getCOM.setAccessible(true);
                vec = getCOM.invoke(inertia);
            }
        }
        if (vec == null) {
            System.out.println("[DEBUG_LOG] COM vec is null for ship " + ship);
            return null;
        }
        return new Vec3(callVec(vec, 'x'), callVec(vec, 'y'), callVec(vec, 'z'));
    }

    /**
     * Accepts vectors with x() or getX() style accessors, tried in that order; the returned value
     * must be a Number.
     */
    private static double callVec(Object vec, char axis) throws Exception {
        String methodName = String.valueOf(axis);
        Method m;
        try {
            m = vec.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            // Try get<AXIS>
            methodName = "get" + Character.toUpperCase(axis);
            m = vec.getClass().getMethod(methodName);
        }
        m.setAccessible(true);
        return ((Number) m.invoke(vec)).doubleValue();
    }

    // ---- Ship-space to world-space, straight through Valkyrien Skies' own calls ----

    /** A shipyard position carried to where its ship is in the world; any other is returned as is. */
    public static Vec3 toWorldCoordinates(Level level, Vec3 pos) {
        return org.valkyrienskies.mod.common.VSGameUtilsKt.toWorldCoordinates(level, pos);
    }

    /** pos carried by the ship that holds anchorPos; without one, by the ship that holds pos. */
    public static Vec3 toWorldCoordinates(Level level, BlockPos anchorPos, Vec3 pos) {
        Ship ship = org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(level, anchorPos);
        return ship == null ? toWorldCoordinates(level, pos) : toMinecraft(ship.getTransform().getShipToWorld().transformPosition(toJOML(pos)));
    }

    /** pos carried only by the ship that holds anchorPos; unchanged without one. */
    public static Vec3 toWorldCoordinatesExact(Level level, BlockPos anchorPos, Vec3 pos) {
        Ship ship = org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(level, anchorPos);
        return ship == null ? pos : toMinecraft(ship.getTransform().getShipToWorld().transformPosition(toJOML(pos)));
    }

    /** A direction turned by the ship that holds anchorPos, normalised; unchanged without a ship. */
    public static Vec3 toWorldDirection(Level level, BlockPos anchorPos, Vec3 dir) {
        Vec3 out = toWorldDirectionExact(level, anchorPos, dir);
        return out == dir || out.m_82556_() < 1.0e-12 ? out : out.m_82541_();
    }

    /** A direction turned by the ship that holds anchorPos, length kept; unchanged without a ship. */
    public static Vec3 toWorldDirectionExact(Level level, BlockPos anchorPos, Vec3 dir) {
        Ship ship = org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(level, anchorPos);
        return ship == null ? dir : toMinecraft(ship.getTransform().getShipToWorldRotation().transform(toJOML(dir)));
    }

    /** The ship the entity rides on, or null when it rides none. */
    public static ShipMountedToData getShipMountedToData(Entity entity, Float partialTicks) {
        return entity == null ? null : org.valkyrienskies.mod.common.VSGameUtilsKt.getShipMountedToData(entity, partialTicks);
    }

    /** Where the entity is in the world: its mount point carried by the ship it rides, else its position carried by any ship holding it. */
    public static Vec3 getEntityWorldPosition(Entity entity, float partialTicks) {
        ShipMountedToData mount = getShipMountedToData(entity, partialTicks);
        if (mount != null) return toMinecraft(mount.getShipMountedTo().getTransform().getShipToWorld().transformPosition(new Vector3d(mount.getMountPosInShip())));
        return toWorldCoordinates(entity.m_9236_(), entity.m_20182_());
    }

    public static Ship getLoadedShipManagingPos(ServerLevel level, BlockPos pos) {
        return org.valkyrienskies.mod.common.VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
    }

    /** The id of the ship whose shipyard holds pos, or null when none does. */
    public static Long tryResolveShipId(Level level, BlockPos pos) {
        Ship ship = level == null || pos == null ? null : org.valkyrienskies.mod.common.VSGameUtilsKt.getShipManagingPos(level, pos);
        return ship == null ? null : ship.getId();
    }

    private static Vector3d toJOML(Vec3 v) { return new Vector3d(v.f_82479_, v.f_82480_, v.f_82481_); }
    private static Vec3 toMinecraft(org.joml.Vector3dc v) { return new Vec3(v.x(), v.y(), v.z()); }
}
