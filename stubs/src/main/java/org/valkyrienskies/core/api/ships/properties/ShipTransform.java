// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
// A ship's pose: the ship-space point positionInShip sits at positionInWorld, turned by the rotation.
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ShipTransform {
    private final Vector3dc positionInWorld;
    private final Vector3dc positionInShip;
    private final Quaterniondc rotation;
    private final Matrix4dc shipToWorld;
    private final Matrix4dc worldToShip;

    public ShipTransform(Vector3dc positionInWorld, Vector3dc positionInShip, Quaterniondc rotation) {
        this.positionInWorld = new Vector3d(positionInWorld);
        this.positionInShip = new Vector3d(positionInShip);
        this.rotation = new Quaterniond(rotation);
        Matrix4d m = new Matrix4d().translate(positionInWorld).rotate(rotation).translate(-positionInShip.x(), -positionInShip.y(), -positionInShip.z());
        this.shipToWorld = m;
        this.worldToShip = m.invert(new Matrix4d());
    }

    public Vector3dc getPositionInWorld() { return positionInWorld; }
    public Vector3dc getPositionInShip() { return positionInShip; }
    /** The ship is a uniform box, so its centre of mass is the shipyard centre carried into the world. */
    public Vector3dc getCenterOfMassInWorld() { return positionInWorld; }
    public Quaterniondc getShipToWorldRotation() { return rotation; }
    public Matrix4dc getShipToWorld() { return shipToWorld; }
    public Matrix4dc getWorldToShip() { return worldToShip; }
}
