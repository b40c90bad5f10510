// Stand-in for Crusty Chunks (Warium): the cluster bomb, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.ClusterRocketHitProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Scatters its bomblets where it hits. */
public class ClusterBombProjectileEntity extends AbstractArrow {
    public ClusterBombProjectileEntity(EntityType<? extends ClusterBombProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_5790_(EntityHitResult hit) { ClusterRocketHitProcedure.execute(m_9236_(), this); }
    @Override protected void m_8060_(BlockHitResult hit) { ClusterRocketHitProcedure.execute(m_9236_(), this); }
}
