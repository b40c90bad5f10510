// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final ArrayList<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    /**
     * Takes a tag of any type; the game throws UnsupportedOperationException when the type differs
     * from the list's element type.
     */
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String m_128778_(int i) { return i >= 0 && i < size() ? get(i).m_7916_() : ""; }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.m_7061_() : 0.0; }
    public float m_128775_(int i) { return (float) m_128772_(i); }
    public int m_128763_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.m_7047_() : 0; }
    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.m_6426_()); return c; }
}
