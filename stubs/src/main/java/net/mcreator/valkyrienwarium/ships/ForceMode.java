// Stand-in for Valkyrien Warium: only what this mod calls, kept plain.
package net.mcreator.valkyrienwarium.ships;

/** Frame of an applied vector: POSITION = the ship's own axes, GLOBAL = world axes. */
public enum ForceMode { POSITION, GLOBAL }
