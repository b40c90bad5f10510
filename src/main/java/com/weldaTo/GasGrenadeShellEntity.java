/*
 * A gas grenade shell projectile that acts like GasGrenadeEntity on impact: it runs the same
 * WariumTacticsGasGrenadeHitProcedure with its position and then removes itself when f_46443_ is
 * false. It differs in being registered as GAS_GRENADE_SHELL_ENTITY and in mapping to the
 * GAS_GRENADE_SHELL item.
 */
package com.weldaTo;

import com.weldaTo.procedures.WariumTacticsGasGrenadeHitProcedure;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class GasGrenadeShellEntity extends ThrowableItemProjectile {

    public GasGrenadeShellEntity(EntityType<? extends GasGrenadeShellEntity> type, Level world) {
        super(type, world);
    }

    public GasGrenadeShellEntity(Level world, LivingEntity player) {
        super(ModEntities.GAS_GRENADE_SHELL_ENTITY.get(), player, world);
    }

    public GasGrenadeShellEntity(Level world, double x, double y, double z) {
        // Starts at the given coordinates with no thrower, unlike the LivingEntity constructor
        // above.
        super(ModEntities.GAS_GRENADE_SHELL_ENTITY.get(), x, y, z, world);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.GAS_GRENADE_SHELL.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            // Run the gas grenade hit procedure
            WariumTacticsGasGrenadeHitProcedure.execute(m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
            this.m_146870_();
        }
    }
    
    @Override
    protected float m_7139_() {
        // This is the same 0.05F value that the other grenade projectiles here return.
        return 0.05F;
    }
}
