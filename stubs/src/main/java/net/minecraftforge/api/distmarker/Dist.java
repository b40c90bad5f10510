// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
