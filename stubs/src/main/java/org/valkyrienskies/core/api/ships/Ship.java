// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface Ship {
    long getId();
    String getSlug();
    ShipTransform getTransform();
    default Matrix4dc getShipToWorld() { return getTransform().getShipToWorld(); }
    default Matrix4dc getWorldToShip() { return getTransform().getWorldToShip(); }
    AABBdc getWorldAABB();
    Vector3dc getVelocity();
    Vector3dc getOmega();
}
