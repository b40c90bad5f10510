// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.util;

public class Mth {
    public static final float f_13994_ = (float) Math.PI;
    /**
     * Exact Math.sin, and cos below works the same way; Minecraft reads both from a precomputed
     * table, so results can differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return Math.min(Math.max(v, min), max); }
    public static double m_14008_(double v, double min, double max) { return Math.min(Math.max(v, min), max); }
    public static float m_14177_(float deg) { float d = deg % 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }
    public static double m_14175_(double deg) { double d = deg % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14154_(float v) { return Math.abs(v); }
    public static int m_216271_(RandomSource r, int min, int max) { return min >= max ? min : r.m_188503_(max - min + 1) + min; }
    public static float m_216283_(RandomSource r, float min, float max) { return min >= max ? min : r.m_188501_() * (max - min) + min; }
    public static double m_216263_(RandomSource r, double min, double max) { return min >= max ? min : r.m_188500_() * (max - min) + min; }
    public static int m_216287_(RandomSource r, int min, int max) { return m_216271_(r, min, max); }
    public static float m_216267_(RandomSource r, float min, float max) { return m_216283_(r, min, max); }
    public static double m_144952_(double v) { return v * v; }
    public static float m_14207_(float v) { return v * v; }
}
