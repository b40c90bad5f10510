// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos m_274446_(net.minecraft.core.Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    /** Unpacks a position packed by {@link #m_121878_()}: 26 bits x, 26 bits z, 12 bits y. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
    public long m_121878_() { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }
    /**
     * Builds every position up front as a new object, x fastest, then z, then y; the game lazily
     * reuses one mutable cursor and steps x, then y, then z.
     */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
            for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) out.add(new BlockPos(x, y, z));
        return out;
    }
    public static java.util.stream.Stream<BlockPos> m_121921_(net.minecraft.world.phys.AABB box) {
        return java.util.stream.StreamSupport.stream(m_121940_(m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)).spliterator(), false);
    }

    /**
     * A zero offset returns this very object, and MutableBlockPos inherits that here, so it can
     * hand back the mutable itself where the game gives a fixed copy.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_121955_(Vec3i o) { return m_7918_(o.m_123341_(), o.m_123342_(), o.m_123343_()); }
    public BlockPos m_121996_(Vec3i o) { return m_7918_(-o.m_123341_(), -o.m_123342_(), -o.m_123343_()); }
    public BlockPos m_5484_(Direction d, int n) { Vec3i v = d.m_122436_(); return m_7918_(v.m_123341_() * n, v.m_123342_() * n, v.m_123343_() * n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos m_7494_() { return m_121945_(Direction.UP); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122012_() { return m_121945_(Direction.NORTH); }
    public BlockPos m_122019_() { return m_121945_(Direction.SOUTH); }
    public BlockPos m_122024_() { return m_121945_(Direction.WEST); }
    public BlockPos m_122029_() { return m_121945_(Direction.EAST); }
    public BlockPos m_7949_() { return this; }
    public BlockPos.MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }
    public Vec3 m_252807_() { return Vec3.m_82512_(this); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos m_122169_(double x, double y, double z) { return m_122178_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos m_122190_(Vec3i v) { return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
        public MutableBlockPos m_122173_(Direction d) { Vec3i v = d.m_122436_(); return m_122178_(x + v.m_123341_(), y + v.m_123342_(), z + v.m_123343_()); }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
