// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
// Ships of a dimension are kept here, shared by the server and client views of it. A ship's blocks
// stand in its shipyard box (ship space); the ship's transform places that box in the world. A new
// ship is its shipyard box moved by an offset; velocity, spin and the torques/forces applied to it
// move it on each standInTickAll().
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.LoadedShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.core.internal.world.VsiServerShipWorld;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;
import org.valkyrienskies.mod.common.entity.ShipMountedToDataProvider;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

public class VSGameUtilsKt {
    private static final Map<ResourceKey<Level>, ShipWorld> WORLDS = new HashMap<>();
    private static long nextId = 1;

    public static ShipWorld getShipObjectWorld(Level level) { return WORLDS.computeIfAbsent(level.m_46472_(), k -> new ShipWorld()); }

    /** The ship whose shipyard box holds the block. */
    public static Ship getShipManagingPos(Level level, BlockPos pos) { return shipAt(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5); }
    public static LoadedServerShip getLoadedShipManagingPos(ServerLevel level, BlockPos pos) { return (LoadedServerShip) getShipManagingPos(level, pos); }
    public static ClientShip getLoadedShipManagingPos(ClientLevel level, Vec3 pos) { return shipAt(level, pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public static LoadedShip getShipObjectManagingPos(Level level, Vector3dc pos) { return shipAt(level, pos.x(), pos.y(), pos.z()); }
    public static boolean isBlockInShipyard(Level level, BlockPos pos) { return getShipManagingPos(level, pos) != null; }

    /** Ships whose world box meets the box. */
    public static Iterable<Ship> getShipsIntersecting(Level level, AABB box) {
        return getShipsIntersecting(level, (AABBdc) new AABBd(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_));
    }
    public static Iterable<Ship> getShipsIntersecting(Level level, AABBdc box) {
        List<Ship> out = new ArrayList<>();
        for (StandInShip s : getShipObjectWorld(level).ships) {
            AABBdc w = s.getWorldAABB();
            if (w.minX() <= box.maxX() && w.maxX() >= box.minX() && w.minY() <= box.maxY() && w.maxY() >= box.minY() && w.minZ() <= box.maxZ() && w.maxZ() >= box.minZ()) out.add(s);
        }
        return out;
    }

    /** A shipyard position is moved to where its ship is in the world; any other is returned as is. */
    public static Vec3 toWorldCoordinates(Level level, Vec3 pos) {
        StandInShip s = shipAt(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        return s == null ? pos : VectorConversionsMCKt.toMinecraft(s.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(pos)));
    }

    /** The ship the entity's vehicle sits on: asked of the vehicle if it provides it, else the ship holding the vehicle. */
    public static ShipMountedToData getShipMountedToData(Entity entity, Float partialTicks) {
        Entity vehicle = entity.m_20202_();
        if (vehicle == null) return null;
        if (vehicle instanceof ShipMountedToDataProvider p) return p.provideShipMountedToData(entity, partialTicks);
        Vector3dc seat = VectorConversionsMCKt.toJOML(vehicle.m_20182_());
        LoadedShip ship = getShipObjectManagingPos(vehicle.m_9236_(), seat);
        return ship == null ? null : new ShipMountedToData(ship, seat);
    }

    private static StandInShip shipAt(Level level, double x, double y, double z) {
        if (level == null) return null;
        for (StandInShip s : getShipObjectWorld(level).ships) if (s.shipyard.m_82393_(x, y, z)) return s;
        return null;
    }

    /** Host: a ship holding the shipyard box, placed in the world at that box moved by offset. */
    public static StandInShip standInAddShip(Level level, String slug, AABB shipyard, Vec3 offset) {
        StandInShip s = new StandInShip(nextId++, slug, shipyard, offset);
        getShipObjectWorld(level).ships.add(s);
        return s;
    }
    public static void standInRemoveShip(Level level, Ship ship) { getShipObjectWorld(level).ships.remove(ship); }
    /** Host: one game tick (1/20 s) of ship motion in every dimension. */
    public static void standInTickAll() { for (ShipWorld w : WORLDS.values()) for (StandInShip s : w.ships) s.standInStep(0.05); }
    /** Host: forget every ship (a new game). */
    public static void standInReset() { WORLDS.clear(); }

    public static final class ShipWorld implements VsiServerShipWorld {
        final List<StandInShip> ships = new ArrayList<>();
        @Override public Iterable<StandInShip> getLoadedShips() { return List.copyOf(ships); }
        @Override public Iterable<StandInShip> getAllShips() { return List.copyOf(ships); }
    }

    public static final class StandInShip implements LoadedServerShip, ClientShip {
        private final long id;
        private final String slug;
        final AABB shipyard;
        private final Vector3d position = new Vector3d();
        private final Quaterniond rotation = new Quaterniond();
        private final Vector3d velocity = new Vector3d();
        private final Vector3d omega = new Vector3d();
        private final Vector3d force = new Vector3d();
        private final Vector3d torque = new Vector3d();
        private ShipTransform transform;

        StandInShip(long id, String slug, AABB shipyard, Vec3 offset) {
            this.id = id;
            this.slug = slug;
            this.shipyard = shipyard;
            position.set(VectorConversionsMCKt.toJOML(shipyard.m_82399_().m_82549_(offset)));
            update();
        }

        private void update() { transform = new ShipTransform(position, VectorConversionsMCKt.toJOML(shipyard.m_82399_()), rotation); }

        @Override public long getId() { return id; }
        @Override public String getSlug() { return slug; }
        @Override public ShipTransform getTransform() { return transform; }
        @Override public ShipTransform getRenderTransform() { return transform; }
        @Override public Vector3dc getVelocity() { return new Vector3d(velocity); }
        @Override public Vector3dc getOmega() { return new Vector3d(omega); }
        /** The shipyard box carried into the world: the box around its eight moved corners. */
        @Override public AABBdc getWorldAABB() {
            AABBd out = new AABBd(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                    Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            for (int i = 0; i < 8; i++) {
                Vector3d c = new Vector3d((i & 1) == 0 ? shipyard.f_82288_ : shipyard.f_82291_, (i & 2) == 0 ? shipyard.f_82289_ : shipyard.f_82292_, (i & 4) == 0 ? shipyard.f_82290_ : shipyard.f_82293_);
                out.union(getShipToWorld().transformPosition(c));
            }
            return out;
        }
        public AABB standInShipyard() { return shipyard; }
        /** Mass of the shipyard box, 1000 kg a block. */
        public double standInMass() { return Math.max(1.0, shipyard.m_82362_() * shipyard.m_82376_() * shipyard.m_82385_()) * 1000.0; }
        /** Moment of inertia of the box as a solid block about any axis through its centre (plain scalar). */
        public double standInInertia() {
            double x = shipyard.m_82362_(), y = shipyard.m_82376_(), z = shipyard.m_82385_();
            return standInMass() * Math.max(1.0, x * x + y * y + z * z) / 12.0;
        }

        public void standInSetPosition(Vec3 worldPosOfShipyardCentre) { position.set(VectorConversionsMCKt.toJOML(worldPosOfShipyardCentre)); update(); }
        public void standInSetRotation(Quaterniondc q) { rotation.set(q).normalize(); update(); }
        public void standInSetVelocity(Vector3dc v) { velocity.set(v); }
        public void standInSetOmega(Vector3dc w) { omega.set(w); }
        /** A world-frame torque (N·m) acting during the next step. */
        public void standInApplyTorque(Vector3dc worldTorque) { torque.add(worldTorque); }
        /** A world-frame force (N) acting during the next step. */
        public void standInApplyForce(Vector3dc worldForce) { force.add(worldForce); }

        /** dt seconds of motion: forces change the velocities, the velocities move and turn the ship. */
        public void standInStep(double dt) {
            velocity.fma(dt / standInMass(), force);
            omega.fma(dt / standInInertia(), torque);
            force.zero();
            torque.zero();
            position.fma(dt, velocity);
            double angle = omega.length() * dt;
            if (angle > 0) rotation.premul(new Quaterniond().fromAxisAngleRad(omega.x / omega.length(), omega.y / omega.length(), omega.z / omega.length(), angle)).normalize();
            update();
        }

        @Override public String toString() { return "Ship[" + id + " " + slug + " @ " + position + "]"; }
    }
}
