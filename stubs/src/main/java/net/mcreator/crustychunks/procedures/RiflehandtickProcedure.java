// Stand-in for Crusty Chunks (Warium): a held rifle's tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class RiflehandtickProcedure {
    /** Notes in "TwoHanded" whether the holder's off hand is free to hold the rifle with both hands. */
    public static void execute(Entity entity) {
        if (entity instanceof LivingEntity living) entity.getPersistentData().m_128379_("TwoHanded", living.m_21206_().m_41619_());
    }
}
