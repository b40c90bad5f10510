/*
 * Checks that once a seat has a selected target, the HUD draws one line with the locked ship's
 * distance from the control node and the ship's speed. The test links a small radar to a control
 * node, adds a moving ship and seats the player at that control. It reads the HUD texts before and
 * after DATA_SelectedTarget is set, and @AfterEach unseats so each test starts out of any seat.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.StandInLauncher;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class RadarLockDistanceHudTest {
    /**
     * Group 1 takes the distance and group 2 the speed; line() uses matches(), so a HUD text with
     * anything around this line does not count.
     */
    private static final Pattern LINE = Pattern.compile("([0-9.]+) m  \\|  SPD: ([0-9.]+) m/s");

    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    private static Matcher line() {
        for (String s : StandInLauncher.lastHud().standInTexts()) {
            Matcher m = LINE.matcher(s);
            if (m.matches()) return m;
        }
        return null;
    }

    @Test
    void theLockedTargetsDistanceAndItsShipsSpeedAreDrawnAboveTheHotbar() {
        BlockPos control = new BlockPos(9500, 64, 9000);
        Radars.put(control, "vehicle_control_node");
        Radars.linked(new BlockPos(9500, 64, 9002), "small_radar", control);
        // the ship stands at 9500, 68, 8800; its shipyard lies 2,000,000 blocks away, as Valkyrien Skies' do
        var ship = VSGameUtilsKt.standInAddShip(Play.level(), "hud-target", new AABB(9496, 64, 2008796, 9504, 72, 2008804), new Vec3(0, 0, -2000000));
        ship.standInSetVelocity(new Vector3d(3, 0, 4));
        SeatEntityEntity seat = (SeatEntityEntity) Radars.seated(new BlockPos(9502, 64, 9000), control).m_20202_();
        Play.tick(2);
        assertEquals(null, line());

        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_SelectedTarget, 1);
        Play.tick(2);
        Matcher m = line();
        assertTrue(m != null, StandInLauncher.lastHud().standInTexts().toString());
        assertEquals(new Vec3(9500.5, 68.5, 8800.5).m_82554_(new Vec3(9500, 64, 9000)), Double.parseDouble(m.group(1)), 1.0);
        // The ship's velocity (3, 0, 4) has length 5, which is drawn as 5.0.
        assertEquals("5.0", m.group(2));
        VSGameUtilsKt.standInRemoveShip(Play.level(), ship);
    }
}
