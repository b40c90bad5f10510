/*
 * An incendiary grenade shell projectile. On any hit, after the base handling, it passes the
 * level, its coordinates and itself to WariumTacticsIncendiaryGrenadeHitProcedure when f_46443_ is
 * false, and then removes itself with m_146870_. Besides the type-only constructor, it can be
 * created from a thrower or at fixed coordinates.
 */
package com.weldaTo;

import com.weldaTo.procedures.WariumTacticsIncendiaryGrenadeHitProcedure;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class IncendiaryGrenadeShellEntity extends ThrowableItemProjectile {

    private static final float EXPLOSION_STRENGTH = 1.5f;

    public IncendiaryGrenadeShellEntity(EntityType<? extends IncendiaryGrenadeShellEntity> type, Level world) {
        super(type, world);
    }

    public IncendiaryGrenadeShellEntity(Level world, LivingEntity player) {
        super(ModEntities.INCENDIARY_GRENADE_SHELL_ENTITY.get(), player, world);
    }

    public IncendiaryGrenadeShellEntity(Level world, double x, double y, double z) {
        // Created this way the shell has no thrower, only a starting position.
        super(ModEntities.INCENDIARY_GRENADE_SHELL_ENTITY.get(), x, y, z, world);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.INCENDIARY_GRENADE_SHELL.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            // Run the incendiary grenade hit procedure
            WariumTacticsIncendiaryGrenadeHitProcedure.execute(m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
            // Removal comes after the procedure, so the procedure still works with the live entity
            // at its impact position.
            this.m_146870_();
        }
    }
    
    @Override
    protected float m_7139_() {
        return 0.05F;
    }
}
