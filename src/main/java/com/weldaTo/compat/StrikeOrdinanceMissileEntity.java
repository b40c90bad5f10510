/*
 * Adds flight effects on top of RocketEntity's tick. After the parent tick, and only when f_46443_
 * and m_213877_() are false and the level is a ServerLevel, it reads "Time" from persistent data.
 * While that value is at most 180, it passes the level, itself and that time to
 * MineClusterSupport.emitNativeClusterRocketFlightEffects.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class StrikeOrdinanceMissileEntity extends RocketEntity {
    public StrikeOrdinanceMissileEntity(EntityType<? extends StrikeOrdinanceMissileEntity> type, Level level) {
        super(type, level);
    }

    public StrikeOrdinanceMissileEntity(EntityType<? extends StrikeOrdinanceMissileEntity> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_() || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        double flightTime = getPersistentData().m_128459_("Time");
        if (flightTime <= 180.0) {
            MineClusterSupport.emitNativeClusterRocketFlightEffects(serverLevel, this, flightTime);
        }
    }
}
