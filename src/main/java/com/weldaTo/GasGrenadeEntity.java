/*
 * A thrown gas grenade. On any hit the base handling runs first. Then, only where the level's
 * f_46443_ is false, it hands the level, the impact coordinates and itself to
 * WariumTacticsGasGrenadeHitProcedure and removes itself with m_146870_.
 */
package com.weldaTo;

import com.weldaTo.procedures.WariumTacticsGasGrenadeHitProcedure;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class GasGrenadeEntity extends ThrowableItemProjectile {

    public GasGrenadeEntity(EntityType<? extends GasGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public GasGrenadeEntity(Level level, LivingEntity entity) {
        // Uses the registered GAS_GRENADE_ENTITY type with the given entity as thrower, so callers
        // do not pass a type.
        super(ModEntities.GAS_GRENADE_ENTITY.get(), entity, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.GAS_GRENADE.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            // Run the gas grenade hit procedure
            WariumTacticsGasGrenadeHitProcedure.execute(m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
            // Removal comes after the procedure, so the procedure still sees this entity at its
            // impact position.
            this.m_146870_();
        }
    }
    
    @Override
    protected float m_7139_() {
        return 0.05F;
    }
}
