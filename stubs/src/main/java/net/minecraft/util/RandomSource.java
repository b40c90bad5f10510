// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.util;

public interface RandomSource {
    /**
     * Seeds from System.nanoTime alone; Minecraft also mixes in a seed uniquifier that changes on
     * each call.
     */
    static RandomSource m_216327_() { return m_216335_(System.nanoTime()); }
    static RandomSource m_216335_(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public int m_188502_() { return r.nextInt(); }
            public long m_188505_() { return r.nextLong(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public double m_188583_() { return r.nextGaussian(); }
        };
    }
    int m_188503_(int bound);
    int m_188502_();
    long m_188505_();
    float m_188501_();
    double m_188500_();
    boolean m_188499_();
    double m_188583_();
    default int m_216339_(int min, int max) { return min + m_188503_(max - min); }
    default double m_216328_(double mean, double spread) { return mean + spread * (m_188500_() - m_188500_()); }
}
