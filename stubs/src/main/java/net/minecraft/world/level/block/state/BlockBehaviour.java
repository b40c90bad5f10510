// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public Properties standInProperties() { return f_60439_; }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.f_56742_;
        public boolean canOcclude = true;
        public boolean noCollision;
        public boolean requiresTool;
        public boolean replaceable;
        public boolean air;
        public ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties m_284310_() { return new Properties(); }
        public static Properties m_60926_(BlockBehaviour b) {
            Properties o = b.f_60439_, p = new Properties();
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.soundType = o.soundType;
            p.canOcclude = o.canOcclude; p.noCollision = o.noCollision; p.requiresTool = o.requiresTool; p.lightEmission = o.lightEmission;
            return p;
        }
        public Properties m_60918_(SoundType s) { soundType = s; return this; }
        public Properties m_60978_(float s) { return m_60913_(s, s); }
        public Properties m_60913_(float time, float resistance) { destroyTime = time; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { noCollision = true; canOcclude = false; return this; }
        public Properties m_60999_() { requiresTool = true; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        /**
         * The colour is ignored here. Minecraft's properties store it for the block.
         */
        public Properties m_284180_(net.minecraft.world.level.material.MapColor c) { return this; }
        public Properties m_222994_() { return this; }
        public Properties m_60993_() { return this; }
        public Properties m_60977_() { return this; }
        public Properties m_280574_() { return this; }
    }
}
