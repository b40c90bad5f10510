// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.core.internal.world;

import org.valkyrienskies.core.api.ships.Ship;

public interface VsiServerShipWorld {
    Iterable<? extends Ship> getLoadedShips();
    Iterable<? extends Ship> getAllShips();
}
