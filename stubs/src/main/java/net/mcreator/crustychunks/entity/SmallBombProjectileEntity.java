// Stand-in for Crusty Chunks (Warium): the small bomb, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.SmallBombProjectileHitsBlockProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Runs the small bomb hit script on whatever it hits. */
public class SmallBombProjectileEntity extends AbstractArrow {
    public SmallBombProjectileEntity(EntityType<? extends SmallBombProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_5790_(EntityHitResult hit) { SmallBombProjectileHitsBlockProcedure.execute(m_9236_(), this); }
    @Override protected void m_8060_(BlockHitResult hit) { SmallBombProjectileHitsBlockProcedure.execute(m_9236_(), this); }
}
