// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.common.entity;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedShip;

/** The ship an entity rides on and the mount point in that ship's space. */
public final class ShipMountedToData {
    private final LoadedShip shipMountedTo;
    private final Vector3dc mountPosInShip;

    public ShipMountedToData(LoadedShip shipMountedTo, Vector3dc mountPosInShip) {
        this.shipMountedTo = shipMountedTo;
        this.mountPosInShip = new Vector3d(mountPosInShip);
    }

    public LoadedShip getShipMountedTo() { return shipMountedTo; }
    public Vector3dc getMountPosInShip() { return mountPosInShip; }
}
