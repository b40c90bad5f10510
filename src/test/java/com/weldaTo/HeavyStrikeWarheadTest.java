/*
 * Checks the heavy strike warhead from two entry points. Powering a core assembly of the warhead
 * and an ordinance thruster must launch one StrikeOrdinanceMissileEntity flagged WT_HeavyStrike.
 * The core must become an ordinance controller and the block above it must be left empty. On
 * impact with the roof 20 blocks up, the blast must reach stone 6 blocks off but not stone 15 off.
 * A strike spear with the same flag, reported through the API's impact event, must be removed with
 * the event's explosion untriggered, while its blast reaches 15 blocks.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wariumapi.event.ProjectileImpactEvent;
import com.weldaTo.compat.StrikeOrdinanceMissileEntity;
import com.weldaTo.compat.StrikeWarheadContent;
import java.util.List;
import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HeavyStrikeWarheadTest {
    /**
     * True while the block at p is still Blocks.f_50069_, the block these tests place as markers.
     */
    static boolean stone(BlockPos p) { return Play.level().m_8055_(p).m_60734_() == Blocks.f_50069_; }

    @Test
    void aPoweredCoreLaunchesTheStrikeMissileWhoseImpactIsTheHeavyBlast() {
        MinePlay.away();
        Play.tick(25); // past the launch cooldown
        // The roof is 20 above the core; marker and far are 6 and 15 blocks along x from the roof,
        // so which of them survive shows how far the blast reached.
        BlockPos core = new BlockPos(11200, 70, 0), roof = core.m_6630_(20), marker = roof.m_7918_(6, 0, 0), far = roof.m_7918_(15, 0, 0);
        for (BlockPos p : new BlockPos[]{roof, marker, far}) Play.level().m_46597_(p, Blocks.f_50069_.m_49966_());
        MinePlay.assembly(core, AttachFace.FLOOR, Direction.NORTH, StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get(), "ordinance_thruster");
        // Power goes to the core's m_122029_ neighbour.
        WariumPlay.power(core.m_122029_());

        List<Entity> missiles = MinePlay.watch(ModEntities.STRIKE_ORDINANCE_MISSILE.get());
        assertEquals(1, missiles.size());
        Entity missile = missiles.get(0);
        assertTrue(missile instanceof StrikeOrdinanceMissileEntity && missile.getPersistentData().m_128471_("WT_HeavyStrike"));
        assertEquals(MinePlay.block("crusty_chunks", "ordinance_controller"), Play.level().m_8055_(core).m_60734_());
        // The block above the core must be empty once the missile has launched.
        assertTrue(Play.level().m_8055_(core.m_7494_()).m_60795_());

        Play.tick(30);
        assertTrue(missile.m_213877_());
        assertFalse(stone(marker)); // power 10 reaches 6 blocks; the rocket's own 3.0 blast would not
        assertTrue(stone(far)); // the impact mixin's blast comes before the API's giant one (power 20 reaches 15)
        // The controller is still at the core after the impact.
        assertEquals(MinePlay.block("crusty_chunks", "ordinance_controller"), Play.level().m_8055_(core).m_60734_());
    }

    @Test
    void aFlaggedStrikeSpearImpactReportedByTheApiIsAGiantBlastInsteadOfItsOwn() {
        MinePlay.away();
        BlockPos at = new BlockPos(11300, 120, 0), marker = at.m_7918_(15, 0, 0);
        Play.level().m_46597_(marker, Blocks.f_50069_.m_49966_());
        StrikeSpearProjectileEntity spear = new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), Play.level());
        spear.m_6034_(at.m_123341_(), at.m_123342_(), at.m_123343_());
        Play.level().m_7967_(spear);
        // The flag is set after the spear is added and before the impact event is posted.
        spear.getPersistentData().m_128379_("WT_HeavyStrike", true);

        ProjectileImpactEvent impact = ProjectileImpactEvent.standInPost(spear, Vec3.m_82512_(at));
        // The event reports no explosion triggered, so the giant blast replaces the spear's own
        // rather than adding to it.
        assertFalse(impact.getImpactResult().isExplosionTriggered());
        assertTrue(spear.m_213877_());
        assertFalse(stone(marker)); // only the giant blast (power 20) reaches 15 blocks
    }
}
