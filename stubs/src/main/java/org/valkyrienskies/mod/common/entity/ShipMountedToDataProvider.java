// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.common.entity;

import net.minecraft.world.entity.Entity;

/** A vehicle that says itself which ship its passenger is mounted to (null: none). */
public interface ShipMountedToDataProvider {
    ShipMountedToData provideShipMountedToData(Entity passenger, Float partialTicks);
}
