/*
 * A pilot is seated at a vehicle control node linked to a machine gun with 150 ammo and a battle
 * cannon breech with a cooldown of 30. The test reads the HUD texts twice: first the gun is ready
 * while the cannon counts down, then the cannon is ready too.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WeaponHudTest {
    /**
     * Unseats the pilot after each test so the next test doesn't start in a seat.
     */
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    @Test
    void aSeatedPilotsHudListsTheLinkedWeaponsWithTheirAmmoAndCooldown() {
        BlockPos control = new BlockPos(8100, 64, 8000), gun = control.m_7918_(2, 0, 0), cannon = control.m_7918_(4, 0, 0);
        Radars.put(control, "vehicle_control_node");
        WariumPlay.machine("machine_gun", gun, Direction.NORTH).m_128347_("Ammo", 150);
        WariumPlay.machine("battle_cannon_breech", cannon, Direction.NORTH).m_128347_("cooldown", 30);
        Pilot.useOn(Pilot.linker(control), gun, cannon);
        Radars.seated(control.m_7918_(0, 0, 2), control);

        // At hud(6) the cannon must show a wait of 1.0 to 1.9 seconds, which is what the regex
        // accepts. "CH 0" and the gun's 150 rounds must also appear.
        List<String> shown = Pilot.texts(Pilot.hud(6));
        assertTrue(shown.containsAll(List.of("CH 0", "MG 150/200 RDY")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.matches("BCN WAIT 1\\.\\ds")), shown.toString());

        // With the larger argument the cooldown has run out and the cannon shows RDY.
        shown = Pilot.texts(Pilot.hud(30));
        assertTrue(shown.contains("BCN RDY"), shown.toString());
    }
}
