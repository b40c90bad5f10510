// Stand-in for Crusty Chunks (Warium): a flare's tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class FlareTickProcedure {
    /** Burns for 200 ticks ("Time"), glowing and smoking, sinking slowly; then it is gone. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        double time = entity.getPersistentData().m_128459_("Time") + 1;
        entity.getPersistentData().m_128347_("Time", time);
        if (world instanceof ServerLevel level) {
            level.m_8767_(CrustyChunksModParticleTypes.FLARE.get(), x, y, z, 1, 0, 0, 0, 0);
            level.m_8767_(CrustyChunksModParticleTypes.CAMP_SMOKE.get(), x, y, z, 1, 0.1, 0.1, 0.1, 0.01);
        }
        if (entity.m_20184_().f_82480_ < -0.1) entity.m_20256_(entity.m_20184_().m_82542_(1, 0.5, 1));
        if (time >= 200) entity.m_146870_();
    }
}
