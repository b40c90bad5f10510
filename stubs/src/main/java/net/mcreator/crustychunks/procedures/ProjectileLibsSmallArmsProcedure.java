// Stand-in for Crusty Chunks (Warium): the speed factor for small arms, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraftforge.fml.ModList;

public class ProjectileLibsSmallArmsProcedure {
    /** 1.5 when Ritchie's Projectile Library is loaded, else 1. */
    public static double execute() { return ModList.get().isLoaded("ritchiesprojectilelib") ? 1.5 : 1.0; }
}
