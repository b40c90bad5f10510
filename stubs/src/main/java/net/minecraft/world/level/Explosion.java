// Stand-in for Minecraft: only what this mod calls, kept plain.
// Blocks within the radius whose blast resistance the falling-off strength overcomes are exploded (Forge's onBlockExploded);
// living entities within twice the power are hurt by distance.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.breaksBlocks = breaksBlocks;
    }

    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public Entity m_253049_() { return source; }
    public float standInRadius() { return radius; }
    public List<BlockPos> m_46081_() { return toBlow; }

    public void standInExplode() {
        Vec3 c = getPosition();
        if (breaksBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos center = BlockPos.m_274561_(x, y, z);
            for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
                BlockState s = level.m_8055_(p);
                if (s.m_60795_()) continue;
                double d = Math.sqrt(p.m_203193_(c));
                // Unlike Minecraft's rays with random strength, each block here gets one fixed
                // strength from its distance alone, with no shielding by other blocks.
                double strength = radius * 1.3 * (1.0 - d / radius) - (s.getExplosionResistance(level, p, this) + 0.3) * 0.3;
                if (d <= radius && strength > 0) toBlow.add(p.m_7949_());
            }
        }
        List<Entity> hit = level.m_45933_(source, new AABB(c, c).m_82400_(radius * 2.0));
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, toBlow))) return;
        for (BlockPos p : toBlow) {
            BlockState s = level.m_8055_(p);
            s.m_60734_().onBlockExploded(s, level, p, this);
        }
        for (Entity e : hit) {
            double d = Math.sqrt(e.m_20238_(c)) / (radius * 2.0);
            // Only living entities are hurt and pushed here, and with no exposure factor;
            // Minecraft hurts and pushes any entity the blast reaches.
            if (d <= 1.0 && e instanceof LivingEntity living) {
                double impact = 1.0 - d;
                living.m_6469_(level.m_269111_().m_269093_(this), (float) ((impact * impact + impact) / 2.0 * 7.0 * radius * 2.0 + 1.0));
                Vec3 push = e.m_20182_().m_82546_(c).m_82541_().m_82490_(impact);
                e.m_20256_(e.m_20184_().m_82549_(push));
            }
        }
    }
}
