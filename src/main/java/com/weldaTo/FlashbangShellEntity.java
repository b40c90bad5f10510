/*
 * Runs a flashbang shell that skips the fuse and detonates on its first hit with radius 15 and
 * base duration 187, and it falls with less gravity. Because the hit override never calls the
 * parent handler, fuse stays at -1. For example, a player 5 blocks away gets strength 1 - 5/15 ≈
 * 0.667 and duration (int)(187 * 0.667) = 124.
 */
package com.weldaTo;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class FlashbangShellEntity extends FlashbangEntity {

    public FlashbangShellEntity(EntityType<? extends FlashbangShellEntity> entityType, Level level) {
        super(entityType, level);
    }

    public FlashbangShellEntity(Level level, LivingEntity shooter) {
        super(ModEntities.FLASHBANG_SHELL_ENTITY.get(), shooter, level);
    }
    
    public FlashbangShellEntity(Level level, double x, double y, double z) {
        super(ModEntities.FLASHBANG_SHELL_ENTITY.get(), x, y, z, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.FLASHBANG_SHELL.get();
    }
    
    @Override
    protected void m_6532_(HitResult hitResult) {
        // Shell detonates immediately on any hit
        if (!m_9236_().f_46443_) {
            // Detonation happens only on the server, and detonate() removes the entity itself.
            this.detonate(15.0, 187);
        }
    }

    @Override
    protected float m_7139_() {
        return 0.05f; // Minimal gravity
    }
    
    // Air drag factor
    protected float getDrag() {
        return 0.99f;
    }
}
