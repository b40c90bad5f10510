// Stand-in for Crusty Chunks (Warium): a small bomb hitting something, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SmallBombProjectileHitsBlockProcedure {
    /** A 2.5 blast that breaks blocks at the bomb, which is then gone. */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        Scripts.explode(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 2.5F, true);
        Scripts.sound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "smallexplosion", 4.0F, 1.0F);
        entity.m_146870_();
    }
}
