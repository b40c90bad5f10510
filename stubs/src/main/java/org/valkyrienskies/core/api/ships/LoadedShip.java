// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.core.api.ships;

public interface LoadedShip extends Ship {
}
