// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.common.util;

/** Which ship an entity last stood on and how long ago; a ship drags it while that is recent. */
public final class EntityDraggingInformation {
    public Long lastShipStoodOn;
    public int ticksSinceStoodOnShip;

    public boolean isEntityBeingDraggedByAShip() { return lastShipStoodOn != null && ticksSinceStoodOnShip < 10; }
}
