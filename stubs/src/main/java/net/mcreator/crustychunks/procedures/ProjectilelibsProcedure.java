// Stand-in for Crusty Chunks (Warium): the speed factor for heavy projectiles, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraftforge.fml.ModList;

public class ProjectilelibsProcedure {
    /** 2 when Ritchie's Projectile Library is loaded (projectiles fly faster with it), else 1. */
    public static double execute() { return ModList.get().isLoaded("ritchiesprojectilelib") ? 2.0 : 1.0; }
}
