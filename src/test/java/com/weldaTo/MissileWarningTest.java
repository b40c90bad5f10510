/*
 * Checks which missiles the advanced warning system reports on a seated pilot's HUD, and that a
 * warning block belongs to only one control at a time. Each test links a warning block by clicking
 * it with a linker that has the control selected, then reads the link back from
 * MissileWarningLinkSavedData. The first test then seats the player and samples 12 ticks of HUD
 * text after each missile it spawns. Missiles are kept in a list so cleanUp can discard them and
 * leave the seat after every test.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.aws.MissileWarningLinkSavedData;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MissileWarningTest {
    /**
     * Holds every missile made by missile(...). JUnit creates a fresh instance per test by
     * default, so each list covers one test.
     */
    private final List<Entity> missiles = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        // Discards the spawned missiles and leaves the seat, so neither carries over into the next
        // test's HUD reads.
        missiles.forEach(Entity::m_146870_);
        Radars.unseat();
    }

    /** A missile of the type dx blocks east of the block (and 6 up), flying west (towards it when dx > 0). */
    Entity missile(EntityType<?> type, BlockPos near, int dx) {
        Entity m = type.m_20615_(Play.level());
        // For dx = 120 with the warning block at (8600, 64, 7998), the missile starts at (8720.5,
        // 70.5, 7998.5), 120 blocks east and 6 up.
        m.m_6034_(near.m_123341_() + 0.5 + dx, near.m_123342_() + 6.5, near.m_123343_() + 0.5);
        m.m_20256_(new Vec3(-1, 0, 0));
        // Without gravity the height stays fixed, so only x changes, by 1 block west each tick.
        m.m_20242_(true);
        Play.level().m_7967_(m);
        missiles.add(m);
        return m;
    }

    @Test
    void approachingMissilesWithin200BlocksShowOnTheLinkedControlsHudByUrgency() {
        BlockPos control = new BlockPos(8600, 64, 8000), aws = control.m_7918_(0, 0, -2);
        Radars.put(control, "vehicle_control_node");
        Radars.put(aws, "advanced_warning_system");
        Pilot.useOn(Pilot.linker(control), aws);
        // The click alone makes the link; the saved data maps the control to the set of warning
        // blocks linked to it.
        assertEquals(Set.of(aws), MissileWarningLinkSavedData.get(Play.level()).getLinkedWarnings(control));
        Radars.seated(control.m_7918_(0, 0, 2), control);

        missile(CrustyChunksModEntities.IR_MISSILE.get(), aws, 260);  // approaching, but out of range
        missile(CrustyChunksModEntities.IR_MISSILE.get(), aws, -150); // in range, but flying away
        List<String> shown = Pilot.texts(Pilot.hud(12));
        assertFalse(shown.contains("MISSILE") || shown.contains("RADAR MISSILE"), shown.toString());

        missile(CrustyChunksModEntities.RADAR_SPEAR_MISSILE_PROJECTILE.get(), aws, 120);
        shown = Pilot.texts(Pilot.hud(12));
        // List.contains compares whole strings, so "RADAR MISSILE" does not count as "MISSILE";
        // only the radar-guided threat's label is shown.
        assertTrue(shown.contains("RADAR MISSILE") && !shown.contains("MISSILE"), shown.toString());

        missile(CrustyChunksModEntities.IR_MISSILE.get(), aws, 180); // farther, but more urgent
        Play.tick(6);
        shown = Pilot.texts(Pilot.hud(12));
        assertTrue(shown.contains("MISSILE") && !shown.contains("RADAR MISSILE"), shown.toString());
        // The pattern accepts 160 to 189 m, which leaves room for 6 plus up to 12 ticks of
        // westward flight from 180 blocks out.
        assertTrue(shown.stream().anyMatch(s -> s.matches("1[678]\\d m")), shown.toString());
    }

    @Test
    void relinkingTheWarningBlockToAnotherControlTakesItOffTheFirst() {
        // The two controls stand 4 blocks apart on x, and the warning block is 2 blocks north of
        // the first.
        BlockPos first = new BlockPos(8620, 64, 8000), second = first.m_7918_(4, 0, 0), aws = first.m_7918_(0, 0, -2);
        Radars.put(first, "vehicle_control_node");
        Radars.put(second, "vehicle_control_node");
        Radars.put(aws, "advanced_warning_system");
        Pilot.useOn(Pilot.linker(first), aws);
        Pilot.useOn(Pilot.linker(second), aws);
        // The second link replaces the first rather than adding to it, and the first control then
        // reports an empty set.
        assertEquals(Set.of(), MissileWarningLinkSavedData.get(Play.level()).getLinkedWarnings(first));
        assertEquals(Set.of(aws), MissileWarningLinkSavedData.get(Play.level()).getLinkedWarnings(second));
    }
}
