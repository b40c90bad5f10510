// Stand-in for Crusty Chunks (Warium): the tiny bullet (pellets and small arms), kept plain.
package net.mcreator.crustychunks.entity;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A bullet: hurts what it hits and is gone when it hits a block. */
public class TinyprojectileEntity extends AbstractArrow {
    public TinyprojectileEntity(EntityType<? extends TinyprojectileEntity> type, Level level) {
        super(type, level);
    }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        m_146870_();
    }
}
