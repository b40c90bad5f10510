// Stand-in for Minecraft: only what this mod calls, kept plain. Keeps typed values by key.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order; the game's compound keeps them in a hash map, so its key
     * order need not follow insertion.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public void m_128473_(String key) { tags.remove(key); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public int m_128440_() { return tags.size(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** type 99 accepts any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }

    private void num(String key, byte id, Number v) { tags.put(key, new NumericTag(id, v)); }
    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }

    public void m_128344_(String key, byte v) { num(key, TAG_BYTE, v); }
    public void m_128376_(String key, short v) { num(key, TAG_SHORT, v); }
    public void m_128405_(String key, int v) { num(key, TAG_INT, v); }
    public void m_128356_(String key, long v) { num(key, TAG_LONG, v); }
    public void m_128350_(String key, float v) { num(key, TAG_FLOAT, v); }
    public void m_128347_(String key, double v) { num(key, TAG_DOUBLE, v); }
    public void m_128379_(String key, boolean v) { num(key, TAG_BYTE, (byte) (v ? 1 : 0)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128362_(String key, UUID v) { tags.put(key, new IntArrayTag(new int[]{(int) (v.getMostSignificantBits() >> 32), (int) v.getMostSignificantBits(), (int) (v.getLeastSignificantBits() >> 32), (int) v.getLeastSignificantBits()})); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

    public byte m_128445_(String key) { return num(key).byteValue(); }
    public short m_128448_(String key) { return num(key).shortValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public String m_128461_(String key) { Tag t = tags.get(key); return t instanceof StringTag ? t.m_7916_() : ""; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.values.clone() : new int[0]; }
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.values.length == 4; }
    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == elementType)) return l;
        return new ListTag();
    }
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.m_6426_())); return c; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java map form such as {a=1}; the game prints SNBT with typed suffixes such as {a:1b}.
     */
    @Override public String toString() { return tags.toString(); }

    static final class IntArrayTag implements Tag {
        final int[] values;
        IntArrayTag(int[] values) { this.values = values.clone(); }
        @Override public byte m_7060_() { return TAG_INT_ARRAY; }
        @Override public Tag m_6426_() { return new IntArrayTag(values); }
        @Override public boolean equals(Object o) { return o instanceof IntArrayTag a && java.util.Arrays.equals(a.values, values); }
        @Override public int hashCode() { return java.util.Arrays.hashCode(values); }
    }
}
