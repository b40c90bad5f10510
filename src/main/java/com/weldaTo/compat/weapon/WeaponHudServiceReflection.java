/*
 * Checks whether an id has an abbreviation by reading WeaponHudService's static ABBREV map through
 * reflection.
 */
package com.weldaTo.compat.weapon;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class WeaponHudServiceReflection {
    // Reads WeaponHudService's static ABBREV map reflectively; any failure counts as no abbreviation.
    @SuppressWarnings("unchecked")
    public static boolean hasAbbrev(ResourceLocation id) {
        try {
            Field f = WeaponHudService.class.getDeclaredField("ABBREV");
            // Without this, reading a non-public field throws IllegalAccessException, which the
            // catch turns into false.
            f.setAccessible(true);
            // The null target works because ABBREV is static.
            Map<ResourceLocation, String> map = (Map<ResourceLocation, String>) f.get(null);
            return map.containsKey(id);
        } catch (Throwable t) {
            return false;
        }
    }
}
