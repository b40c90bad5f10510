/*
 * Measures, over a single tick, the torque a bearing block applies to the turret ship it controls.
 * Each test gives a new ship a known spin and links a rotator to it through the Control
 * coordinates. It then ticks once and compares the new spin with values worked out from the ship's
 * inertia. removeShips clears the ships after each test.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class BearingBrakeTest {
    @AfterEach void removeShips() { TurretGravityTest.removeTestShips(); }

    @Test
    void anIdleBearingBrakesItsTurretsSpinHardestAboutItsAxisAndAHeldKeyLetsItTurn() {
        var turret = VSGameUtilsKt.standInAddShip(Play.level(), "turret", new AABB(14200, 100, 14000, 14204, 104, 14004), new Vec3(0, 40, 0));
        BlockPos bearing = new BlockPos(14210, 100, 14000);
        Play.level().m_46597_(bearing, ForgeRegistries.BLOCKS.getValue(TurretGravityTest.vw("rotator")).m_49966_());
        CompoundTag data = Play.level().m_7702_(bearing).getPersistentData();
        // The control point lies inside the turret's box, which spans x 14200 to 14204, and this
        // links the bearing to that ship.
        data.m_128347_("ControlX", 14201); data.m_128347_("ControlY", 101); data.m_128347_("ControlZ", 14001);
        double k = 0.05 / turret.standInInertia(); // spin change per N·m in one tick

        // Starting spin is 0.4 about x and 1.0 about y. After one tick, x loses 2.5e6 * k of
        // itself and y loses 4.5e6 * k.
        turret.standInSetOmega(new Vector3d(0.4, 1.0, 0));
        Play.tick(1);
        Vector3dc w = turret.getOmega();
        assertEquals(0.4 * (1 - 2.5e6 * k), w.x(), 1e-9);           // zero-momentum torque only
        assertEquals(1.0 * (1 - (2.0e6 + 2.5e6) * k), w.y(), 1e-9); // plus the hold brake about the yaw axis

        // Holding Yaw+ lifts both brakes, so x spin is left at 0.4 instead of being reduced.
        data.m_128359_("Key", "Yaw+");
        turret.standInSetOmega(new Vector3d(0.4, 1.0, 0));
        turret.standInSetRotation(new Quaterniond());
        Play.tick(1);
        assertEquals(0.4, turret.getOmega().x(), 1e-9);
        assertEquals(1.0 + 20000 * k, turret.getOmega().y(), 1e-9); // the bearing's own turning torque, unbraked
    }

    @Test
    void anIdleVerticalRotatorBrakesItsTurretsPitch() {
        var turret = VSGameUtilsKt.standInAddShip(Play.level(), "gun", new AABB(14400, 100, 14000, 14404, 104, 14004), new Vec3(0, 40, 0));
        BlockPos bearing = new BlockPos(14410, 100, 14000);
        Play.level().m_46597_(bearing, ForgeRegistries.BLOCKS.getValue(TurretGravityTest.vw("vertical_rotator")).m_49966_());
        CompoundTag data = Play.level().m_7702_(bearing).getPersistentData();
        data.m_128347_("ControlX", 14401); data.m_128347_("ControlY", 101); data.m_128347_("ControlZ", 14001);
        double k = 0.05 / turret.standInInertia();

        // This uses the same starting spin as the yaw case, so the results mirror it: the 4.5e6
        // total now falls on x, and y gets only 2.5e6.
        turret.standInSetOmega(new Vector3d(0.4, 1.0, 0));
        Play.tick(1);
        assertEquals(0.4 * (1 - (2.0e6 + 2.5e6) * k), turret.getOmega().x(), 1e-9); // the hold brake about the pitch axis
        assertEquals(1.0 * (1 - 2.5e6 * k), turret.getOmega().y(), 1e-9);
    }
}
