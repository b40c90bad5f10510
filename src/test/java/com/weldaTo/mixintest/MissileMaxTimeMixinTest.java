/*
 * A minimal Missile entity calls one Warium flight procedure after every tick, just as Warium's
 * missiles run theirs. lifetime spawns it in the server overworld and ticks that level until the
 * missile is removed. Each test sets a missile's maximum-time config to N and expects the missile
 * to last N + 1 ticks.
 */
package com.weldaTo.mixintest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.config.WariumTacticsServerConfig;
import net.mcreator.crustychunks.procedures.IRMissileFlightTickProcedure;
import net.mcreator.crustychunks.procedures.LargeRadarMissileFlightProcedure;
import net.mcreator.crustychunks.procedures.RadarSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.SeekerSpearFlightProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.standin.StandInHost;
import org.junit.jupiter.api.Test;

class MissileMaxTimeMixinTest {
    /**
     * The signature matches the procedures' static execute, so each one can be passed as a method
     * reference.
     */
    interface Flight { void execute(LevelAccessor world, double x, double y, double z, Entity entity); }

    /** A missile that runs its flight procedure every tick, as Warium's missiles do. */
    static final class Missile extends Entity {
        /**
         * The factory returns null because the level never builds this type itself; lifetime calls
         * the constructor directly.
         */
        static final EntityType<Missile> TYPE = EntityType.Builder.<Missile>m_20704_((t, l) -> null, MobCategory.MISC).m_20712_("missile");
        private final Flight flight;
        Missile(Level level, Flight flight) { super(TYPE, level); this.flight = flight; }
        @Override protected void m_8097_() { }
        @Override protected void m_7378_(CompoundTag tag) { }
        @Override protected void m_7380_(CompoundTag tag) { }
        /**
         * The entity's own tick runs first, then the flight procedure gets the level, the current
         * x, y and z, and the missile.
         */
        @Override public void m_8119_() { super.m_8119_(); flight.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this); }
    }

    /** Ticks the overworld until the missile is gone; returns the ticks it flew. */
    static int lifetime(Flight flight) {
        ServerLevel level = StandInHost.server().m_129783_();
        Missile missile = new Missile(level, flight);
        missile.m_6034_(0, 120, 0);
        level.m_7967_(missile);
        int ticks = 0;
        // The 1000-tick cap makes a missile that never leaves end the loop with 1000, which fails
        // the assertion instead of hanging the test.
        while (!missile.m_213877_() && ticks < 1000) { level.standInTick(); ticks++; }
        return ticks;
    }

    @Test void irMissileFliesForTheConfiguredTimeAndFollowsAChange() {
        WariumTacticsServerConfig.IR_MISSILE_MAX_TIME_TICKS.set(3);
        assertEquals(4, lifetime(IRMissileFlightTickProcedure::execute)); // active while Time <= 3, gone on tick 4
        WariumTacticsServerConfig.IR_MISSILE_MAX_TIME_TICKS.set(6);
        // Setting the value again and getting 7 shows that the config is read while the missile
        // flies, not fixed once at the start.
        assertEquals(7, lifetime(IRMissileFlightTickProcedure::execute));
    }

    @Test void radarSpearFliesForTheConfiguredTime() {
        WariumTacticsServerConfig.RADAR_SPEAR_MISSILE_MAX_TIME_TICKS.set(5);
        assertEquals(6, lifetime(RadarSpearFlightProcedure::execute));
    }

    @Test void seekerSpearFliesForTheConfiguredTime() {
        WariumTacticsServerConfig.SEEKER_SPEAR_MISSILE_MAX_TIME_TICKS.set(200);
        assertEquals(201, lifetime(SeekerSpearFlightProcedure::execute)); // past the stock 130
    }

    @Test void largeRadarMissileFliesForTheConfiguredTime() {
        WariumTacticsServerConfig.LARGE_RADAR_MISSILE_MAX_TIME_TICKS.set(2);
        assertEquals(3, lifetime(LargeRadarMissileFlightProcedure::execute));
    }
}
