// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean moving);
    long m_46467_();
    net.minecraft.server.MinecraftServer m_7654_();
    boolean m_46961_(BlockPos pos, boolean drop);
    void m_7106_(net.minecraft.core.particles.ParticleOptions p, double x, double y, double z, double dx, double dy, double dz);
    void m_186469_(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay);
}
