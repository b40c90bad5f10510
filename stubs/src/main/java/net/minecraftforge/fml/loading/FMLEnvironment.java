// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in host is a client with an integrated server. */
    public static final Dist dist = Dist.CLIENT;
}
