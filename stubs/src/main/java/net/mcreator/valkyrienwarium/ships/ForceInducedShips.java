// Stand-in for Valkyrien Warium: only what this mod calls, kept plain.
package net.mcreator.valkyrienwarium.ships;

import java.util.HashMap;
import java.util.Map;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt.StandInShip;

/** Per-ship store of the torques Warium blocks apply and of flags they leave for each other (e.g. "RadarPing"). */
public final class ForceInducedShips {
    private static final Map<Long, ForceInducedShips> BY_SHIP = new HashMap<>();
    private final LoadedServerShip ship;
    private final Map<String, Boolean> boolData = new HashMap<>();

    private ForceInducedShips(LoadedServerShip ship) { this.ship = ship; }

    public static synchronized ForceInducedShips getOrCreate(LoadedServerShip ship) {
        return ship == null ? null : BY_SHIP.computeIfAbsent(ship.getId(), id -> new ForceInducedShips(ship));
    }

    /** A torque on the ship for its next physics step; POSITION vectors are in the ship's axes. */
    public void addRotation(Vector3dc torque, ForceMode mode) {
        Vector3d t = new Vector3d(torque);
        if (mode == ForceMode.POSITION) ship.getTransform().getShipToWorldRotation().transform(t);
        ((StandInShip) ship).standInApplyTorque(t);
    }

    public Boolean getBoolData(String key) { return boolData.get(key); }
    public void addBoolData(String key, boolean value) { boolData.put(key, value); }
}
