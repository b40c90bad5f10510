/*
 * Checks where a control node's radar lock ends up when ships are near; the lock is stored as
 * TargetX1/Y1/Z1 in the node's tag. The first test compares a ship-mounted radar with a ground
 * radar tracking the same moving ship. The second moves the locked ship far off and checks that
 * the lock goes to the nearest remaining ship. Each test adds ships by bounding box, selects
 * target 1 on the node, and ticks until an even game time has passed. It removes its ships at the
 * end.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class MountedRadarLockTest {
    @Test
    void aShipMountedRadarsSelectedTargetMovesToTheCentreOfTheNearestOtherShip() {
        // The own ship's box encloses the mounted control and its radar at z 9002. The ground pair
        // at x 9700 lies outside every ship.
        var own = VSGameUtilsKt.standInAddShip(Play.level(), "lock-own", new AABB(9598, 62, 8998, 9604, 68, 9006), Vec3.f_82478_);
        // Before it moves, the target box's centre is (9601.5, 71.5, 8901.5).
        var target = VSGameUtilsKt.standInAddShip(Play.level(), "lock-target", new AABB(9600, 70, 8900, 9603, 73, 8903), Vec3.f_82478_);
        BlockPos mountedControl = new BlockPos(9600, 64, 9000), groundControl = new BlockPos(9700, 64, 8900);
        CompoundTag mounted = Radars.put(mountedControl, "vehicle_control_node");
        Radars.linked(new BlockPos(9600, 64, 9002), "small_radar", mountedControl);
        CompoundTag ground = Radars.put(groundControl, "vehicle_control_node");
        Radars.linked(new BlockPos(9700, 64, 8902), "small_radar", groundControl);
        mounted.m_128347_("SelectedTarget", 1);
        ground.m_128347_("SelectedTarget", 1);
        target.standInSetVelocity(new Vector3d(20, 0, 0));
        // The target moves 20 on x, so its x centre differs from tick to tick. The x expectations
        // are therefore computed from the box read after ticking.
        Play.tick(2);
        if (Play.level().m_46467_() % 2 != 0) Play.tick(1); // the lock runs after the radar's sweep on even ticks

        var box = target.getWorldAABB();
        // Stored half a block below the centre, as the readers add 0.5 to a stored block position.
        assertEquals((box.minX() + box.maxX()) / 2 - 1 - 0.5, mounted.m_128459_("TargetX1"), 1e-9);
        // Y and Z are the floor of the centre: 71.5 gives 71 and 8901.5 gives 8901.
        assertEquals(71.0, mounted.m_128459_("TargetY1"), 1e-9);
        assertEquals(8901.0, mounted.m_128459_("TargetZ1"), 1e-9);
        // The ground radar stores the floor of the same shifted x, while the mounted one keeps the
        // exact value less 0.5.
        assertEquals(Math.floor((box.minX() + box.maxX()) / 2 - 1), ground.m_128459_("TargetX1"), 1e-9);
        assertEquals(71.0, ground.m_128459_("TargetY1"), 1e-9);
        // The level is shared by all tests, so both ships are taken out here.
        VSGameUtilsKt.standInRemoveShip(Play.level(), own);
        VSGameUtilsKt.standInRemoveShip(Play.level(), target);
    }

    @Test
    void whenTheLockedShipDriftsAwayTheLockMovesToTheNearestOtherShipNotALaterOne() {
        var own = VSGameUtilsKt.standInAddShip(Play.level(), "drift-own", new AABB(9598, 62, 9598, 9604, 68, 9606), Vec3.f_82478_);
        var near = VSGameUtilsKt.standInAddShip(Play.level(), "drift-near", new AABB(9600, 70, 9700, 9603, 73, 9703), Vec3.f_82478_);
        // Box centres lie at z 9701.5 for near, 9631.5 for locked and 9731.5 for later. Locked is
        // the nearest, about 31 blocks from the control at z 9600.
        var locked = VSGameUtilsKt.standInAddShip(Play.level(), "drift-locked", new AABB(9600, 70, 9630, 9603, 73, 9633), Vec3.f_82478_);
        var later = VSGameUtilsKt.standInAddShip(Play.level(), "drift-later", new AABB(9600, 70, 9730, 9603, 73, 9733), Vec3.f_82478_);
        BlockPos control = new BlockPos(9600, 64, 9600);
        CompoundTag tag = Radars.put(control, "vehicle_control_node");
        Radars.linked(new BlockPos(9600, 64, 9602), "small_radar", control);
        tag.m_128347_("SelectedTarget", 1);
        Play.tick(2);
        if (Play.level().m_46467_() % 2 != 0) Play.tick(1);
        // 9631.5 floored: the lock took the nearest ship.
        assertEquals(9631.0, tag.m_128459_("TargetZ1"), 1e-9);

        // Moving the locked ship to z 11000, about 1400 blocks off, leaves near at z 9701.5 and
        // later at z 9731.5 as candidates.
        locked.standInSetPosition(new Vec3(9601.5, 71.5, 11000));
        Play.tick(2);
        // The nearer of the two wins (9701.5 floored), not the ship added last.
        assertEquals(9701.0, tag.m_128459_("TargetZ1"), 1e-9);
        for (var ship : List.of(own, near, locked, later)) VSGameUtilsKt.standInRemoveShip(Play.level(), ship);
    }
}
