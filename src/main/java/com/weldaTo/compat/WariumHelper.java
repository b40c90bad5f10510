package com.weldaTo.compat;

import java.lang.reflect.Field;

import net.minecraft.world.level.Level;

/**
 * Utility to resolve the custom explosion interaction used by Warium when available.
 * Falls back to standard TNT interaction if unavailable.
 */
public class WariumHelper {
    /**
     * Returns Warium's BLOCK_BUSTER explosion interaction, or TNT if not available.
     */
    public static Level.ExplosionInteraction getBlockBusterInteraction() {
        // Two class names are tried in order, each needing a public static BLOCK_BUSTER field;
        // nothing is cached, so every call repeats the reflection.
        try {
            Class<?> interactionClass = Class.forName("net.mcreator.warium.WariumModExplosionInteraction");
            Field field = interactionClass.getField("BLOCK_BUSTER");
            return (Level.ExplosionInteraction) field.get(null);
        } catch (Throwable t) {
            try {
                Class<?> altClass = Class.forName("net.mcreator.warium.init.WariumModExplosionInteractions");
                Field field = altClass.getField("BLOCK_BUSTER");
                return (Level.ExplosionInteraction) field.get(null);
            } catch (Throwable t2) {
                // Any failure, including a field of the wrong type, ends here.
                return Level.ExplosionInteraction.TNT;
            }
        }
    }
}
