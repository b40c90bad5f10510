// Stand-in for Crusty Chunks (Warium): the small flak shell, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.SmallShellHitProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Runs the small shell hit script where it hits. */
public class SmallFlakShellProjectileEntity extends AbstractArrow {
    public SmallFlakShellProjectileEntity(EntityType<? extends SmallFlakShellProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_5790_(EntityHitResult hit) { SmallShellHitProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this); }
    @Override protected void m_8060_(BlockHitResult hit) { SmallShellHitProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this); }
}
