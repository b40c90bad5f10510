// Stand-in for Crusty Chunks (Warium): a flare, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.FlareTickProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FlareProjectileEntity extends AbstractArrow {
    public FlareProjectileEntity(EntityType<? extends FlareProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        FlareTickProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
    }
}
