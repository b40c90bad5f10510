// Stand-in for Minecraft: only what this mod calls, kept plain. One class holds every number type, tagged with its NBT id.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public long m_7046_() { return value.longValue(); }
    public int m_7047_() { return value.intValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }
    public byte m_7063_() { return value.byteValue(); }
    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return String.valueOf(value); }
}
