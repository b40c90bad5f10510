// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final Vec3i normal;
    private final int data2d;

    Direction(int x, int y, int z, int data2d) { this.normal = new Vec3i(x, y, z); this.data2d = data2d; }

    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String m_7912_() { return m_122433_(); }
    public Vec3i m_122436_() { return normal; }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public Axis m_122434_() { return normal.m_123341_() != 0 ? Axis.X : normal.m_123342_() != 0 ? Axis.Y : Axis.Z; }
    public int m_122411_() { return ordinal(); }
    public int m_122416_() { return data2d; }
    public float m_122435_() { return (float) ((data2d & 3) * 90); }
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No y-clockwise of " + this); }; }
    public Direction m_122428_() { return m_122427_().m_122424_(); }
    public Vec3 m_253071_() { return new Vec3(m_122429_(), m_122430_(), m_122431_()); }

    /**
     * floorMod wraps -1 to EAST here; the game takes the absolute remainder, giving UP.
     */
    public static Direction m_122376_(int i) { return values()[Math.floorMod(i, 6)]; }
    /**
     * Here -1 gives EAST; the game gives WEST.
     */
    public static Direction m_122407_(int i) { for (Direction d : values()) if (d.data2d == Math.floorMod(i, 4)) return d; return NORTH; }
    public static Direction m_122364_(double yaw) { return m_122407_((int) Math.floor(yaw / 90.0 + 0.5) & 3); }
    public static Direction m_122372_(float x, float y, float z) { return m_122366_(x, y, z); }
    /**
     * A zero vector gives DOWN here; the game, starting its best above zero, returns NORTH.
     */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH; double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_(); if (dot > max) { max = dot; best = d; } }
        return best;
    }
    public static Direction m_122402_(String name) { for (Direction d : values()) if (d.m_122433_().equals(name)) return d; return null; }
    /**
     * Always lists the vertical face first; the game orders faces by how far the entity looks
     * along each axis.
     */
    public static Direction[] m_122382_(net.minecraft.world.entity.Entity e) {
        Direction h = m_122364_(e.m_146908_()); Direction v = e.m_146909_() < 0 ? UP : DOWN;
        return new Direction[]{ v, h, h.m_122427_(), v.m_122424_(), h.m_122428_(), h.m_122424_() };
    }

    public enum Axis implements java.util.function.Predicate<Direction> {
        X, Y, Z;
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public boolean m_122479_() { return this != Y; }
        public boolean m_122478_() { return this == Y; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
    }

    public enum Plane implements Iterable<Direction>, java.util.function.Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public java.util.Iterator<Direction> iterator() { return java.util.Arrays.asList(faces).iterator(); }
        @Override public boolean test(Direction d) { return d != null && java.util.Arrays.asList(faces).contains(d); }
        public java.util.stream.Stream<Direction> m_122557_() { return java.util.Arrays.stream(faces); }
    }
}
