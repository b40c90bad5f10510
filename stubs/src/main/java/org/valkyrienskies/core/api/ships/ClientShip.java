// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.core.api.ships;

import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public interface ClientShip extends LoadedShip {
    /** The transform the client draws the ship with. */
    ShipTransform getRenderTransform();
}
