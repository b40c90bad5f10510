/*
 * Defines the flare-charge illumination round: the quickest to open, at ages 25 to 55, with a
 * light radius of 30 and step 8 and gravity 0.035 before opening. Each constructor calls
 * m_6842_(true), the same call openPayload makes when opening, so that state holds from creation.
 * It has no trail override, so the base class's empty spawnFlightTrail applies.
 */
package com.weldaTo.compat.illumination;

import com.weldaTo.ModEntities;
import com.weldaTo.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class IlluminationFlareProjectileEntity extends AbstractIlluminationProjectileEntity {
    public IlluminationFlareProjectileEntity(
            EntityType<? extends IlluminationFlareProjectileEntity> type,
            Level level
    ) {
        super(type, level);
        // Repeated in all three constructors so no creation path skips it.
        this.m_6842_(true);
    }

    public IlluminationFlareProjectileEntity(Level level, LivingEntity owner) {
        super(ModEntities.ILLUMINATION_FLARE_PROJECTILE.get(), owner, level);
        this.m_6842_(true);
    }

    public IlluminationFlareProjectileEntity(Level level, double x, double y, double z) {
        super(ModEntities.ILLUMINATION_FLARE_PROJECTILE.get(), x, y, z, level);
        this.m_6842_(true);
    }

    protected Item m_7881_() {
        return ModItems.ILLUMINATION_FLARE_CHARGE.get();
    }

    @Override
    protected int minOpenTicks() {
        return 25;
    }

    @Override
    protected int maxForcedOpenTicks() {
        return 55;
    }

    @Override
    protected int openLifetimeTicks() {
        return 420;
    }

    @Override
    protected int lightRadius() {
        return 30;
    }

    @Override
    protected int lightSampleStep() {
        return 8;
    }

    @Override
    protected double descentSpeed() {
        return 0.025D;
    }

    @Override
    protected float gravityBeforeOpen() {
        return 0.035F;
    }

    @Override
    protected boolean useNativeFlareVisualBeforeOpening() {
        return true;
    }
}
