/*
 * Tells whether an entity is a valkyrien_warium control_seat by looking up its type's id in the
 * Forge entity-type registry and comparing it with a fixed id; a null entity gives false.
 */
package com.weldaTo.compat.camera;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class RemoteSightSeatUtil {
    private RemoteSightSeatUtil() {
    }

    private static final ResourceLocation CONTROL_SEAT_ID = new ResourceLocation("valkyrien_warium", "control_seat");

    public static boolean isControlSeat(Entity vehicle) {
        if (vehicle == null) {
            return false;
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
        return CONTROL_SEAT_ID.equals(key);
    }
}
