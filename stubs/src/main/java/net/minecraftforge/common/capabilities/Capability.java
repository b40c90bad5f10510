// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.common.capabilities;

/** A named token: getCapability(cap, side) hands out the object of that kind a block entity offers. */
public final class Capability<T> {
    private final String name;

    public Capability(String name) { this.name = name; }

    @Override public String toString() { return "Capability[" + name + "]"; }
}
