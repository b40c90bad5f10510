/*
 * Each test places a bare block entity at its own x and fills its persistent data with the tags a
 * Warium procedure reads. It then sets a config value, calls the procedure on those coordinates,
 * and checks the Power, Energy or Thrust the procedure wrote back. The expected values come from
 * the config, or from the propeller constants.
 */
package com.weldaTo.mixintest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.config.WariumTacticsServerConfig;
import net.mcreator.crustychunks.procedures.JetTurbineUpdateTickProcedure;
import net.mcreator.crustychunks.procedures.PowerReactorTickProcedure;
import net.mcreator.crustychunks.procedures.SolarGeneratorTickProcedure;
import net.mcreator.valkyrienwarium.procedures.PropellerScriptProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.standin.StandInHost;
import org.junit.jupiter.api.Test;

class PowerAndThrustMixinTest {
    /**
     * A block entity type usable with stone. Its factory returns null because the test builds each
     * block entity itself.
     */
    static final BlockEntityType<BlockEntity> MACHINE = BlockEntityType.Builder.<BlockEntity>m_155273_((p, s) -> null, Blocks.f_50069_).m_58966_(null);

    static ServerLevel level() { return StandInHost.server().m_129783_(); }

    /** A block entity at (x, y, z) of the overworld; returns its persistent data. */
    static CompoundTag machine(int x, int y, int z) {
        // Every machine uses the default stone state. The returned tag is the data of the block
        // entity that was handed to the level.
        BlockEntity be = new BlockEntity(MACHINE, new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        level().m_151523_(be);
        return be.getPersistentData();
    }

    @Test void jetTurbinePowerComesFromTheConfig() {
        CompoundTag turbine = machine(10, 70, 0);
        turbine.m_128347_("Fuel", 5);
        turbine.m_128347_("Throttle", 0.5);
        WariumTacticsServerConfig.JET_ENGINE_BASE_POWER.set(80.0);
        JetTurbineUpdateTickProcedure.execute(level(), 10, 70, 0);
        assertEquals(40.0, turbine.m_128459_("Power"), 1e-9); // 80 * 0.5, stock would be 25.5
    }

    @Test void powerReactorInjectsTheConfiguredFe() {
        // The storage sits directly below the reactor (y 70 under y 71), and the reactor gets 2
        // Fuel.
        CompoundTag reactor = machine(20, 71, 0), storage = machine(20, 70, 0);
        reactor.m_128405_("Fuel", 2);
        WariumTacticsServerConfig.POWER_REACTOR_FE_PER_TICK.set(5000);
        PowerReactorTickProcedure.execute(level(), 20, 71, 0);
        assertEquals(5000, storage.m_128451_("Energy")); // stock 3000
    }

    @Test void solarGeneratorInjectsTheConfiguredFe() {
        CompoundTag storage = machine(30, 70, 0);
        WariumTacticsServerConfig.SOLAR_FE_PER_TICK.set(25);
        // The procedure is called for y 71 while the storage is at y 70, one block below. Two
        // calls at 25 each give the expected 50.
        SolarGeneratorTickProcedure.execute(level(), 30, 71, 0);
        SolarGeneratorTickProcedure.execute(level(), 30, 71, 0);
        assertEquals(50, storage.m_128451_("Energy")); // stock 10 a tick
    }

    @Test void propellersUseTheRaisedThrustAndSpeedConstants() {
        // Two blades at speed 10 should give 10000 × 0.41 = 4100 thrust. Six blades at speed 100
        // should give 11000.
        CompoundTag prop = machine(40, 70, 0);
        prop.m_128405_("Blades", 2);
        prop.m_128347_("Speed", 10);
        PropellerScriptProcedure.execute(level(), 40, 70, 0);
        assertEquals(10000.0 * 0.41, prop.m_128459_("Thrust"), 1e-6); // stock 9000 * 0.40
        prop.m_128405_("Blades", 6);
        prop.m_128347_("Speed", 100);
        PropellerScriptProcedure.execute(level(), 40, 70, 0);
        assertEquals(11000.0, prop.m_128459_("Thrust"), 1e-6); // stock 10000
    }
}
