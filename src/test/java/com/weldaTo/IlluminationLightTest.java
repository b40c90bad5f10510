/*
 * Checks illumination rounds in flight and after they open: a mortar fires one at a stone wall,
 * the round turns into a hanging flare that stays put, and FLASHLIGHT_LIGHT blocks appear on a
 * grid a few blocks over the ground below it, move up where the ground rises and all go when the
 * flare ends. The second test spawns a mortar and an artillery round directly and checks the tick
 * on which each opens.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.illumination.AbstractIlluminationProjectileEntity;
import com.weldaTo.compat.illumination.IlluminationArtilleryShellEntity;
import com.weldaTo.compat.illumination.IlluminationMortarShellEntity;
import java.util.List;
import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** x in [15000, 16000): a round opens into its flare, which hangs and lights the ground below it. */
class IlluminationLightTest {
    /**
     * Keeps lights with x in [15300, 15600), the first test's area, so flares from the second test
     * at 15700 and beyond are not counted.
     */
    private static List<BlockPos> lights() {
        return Play.level().standInBlocks().entrySet().stream()
                .filter(e -> e.getKey().m_123341_() >= 15300 && e.getKey().m_123341_() < 15600 && e.getValue().m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get()))
                .map(e -> e.getKey().m_7949_()).toList();
    }

    /**
     * Fills the inclusive box between the two corners with solid blocks.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1)))
            Play.level().m_46597_(p, Blocks.f_50069_.m_49966_());
    }

    @Test
    void aRoundOpensOnAHitIntoAHangingFlareWhoseGridOfLightsKeepsToTheGroundAndGoesWhenItEnds() {
        // A floor 101 by 71 blocks at y 64 under the flight path.
        fill(15380, 64, -35, 15480, 64, 35);
        // A wall 25 blocks east of the mortar, 56 high and 21 wide, for the round to hit.
        fill(15440, 65, -10, 15440, 120, 10);
        BlockPos at = new BlockPos(15415, 65, 0);
        WariumPlay.machine("mortar", at, Direction.EAST);
        // The player stands three blocks on the -Z side of the mortar.
        ServerPlayer p = Play.holding(new ItemStack(ModItems.ILLUMINATION_MORTAR_SHELL.get()), at.m_7918_(0, 0, -3));
        WariumPlay.click(p, at);
        Play.tick(10); // the wall is hit long before the round's 45 ticks
        assertTrue(IlluminationOrdnanceTest.around(IlluminationMortarShellEntity.class, at, 40).isEmpty());
        List<FlareProjectileEntity> flares = IlluminationOrdnanceTest.around(FlareProjectileEntity.class, at, 40);
        assertEquals(1, flares.size());
        FlareProjectileEntity flare = flares.get(0);
        Vec3 pinned = flare.m_20182_();
        // The flare is pinned west of the wall, above y 75, with gravity off.
        assertTrue(pinned.f_82479_ < 15440 && pinned.f_82480_ > 75 && flare.m_20068_());
        Play.tick(10); // the lights are resampled where the flare hangs

        List<BlockPos> lit = lights();
        BlockPos centre = new BlockPos(flare.m_146903_(), 69, flare.m_146907_()); // 4 above the floor's heightmap
        assertTrue(lit.contains(centre));
        assertTrue(lit.size() > 30 && lit.stream().allMatch(l -> l.m_123342_() == 69 || l.m_123342_() == 70)); // 70 over the mortar
        assertTrue(lit.stream().noneMatch(l -> l.m_123341_() == 15440 && Math.abs(l.m_123343_()) <= 10)); // none over the wall, higher than the flare

        // Raising the column under the centre to y 67 lifts its heightmap from 65 to 68, so the
        // light moves from 69 to 72, three higher.
        fill(centre.m_123341_(), 65, centre.m_123343_(), centre.m_123341_(), 67, centre.m_123343_());
        Play.tick(10);
        // The flare does not move while the lights are resampled.
        assertEquals(pinned, flare.m_20182_());
        assertTrue(lights().contains(centre.m_6630_(3)));
        assertFalse(lights().contains(centre));

        // Within 400 more ticks the flare ends and every light it placed is removed.
        Play.tick(400);
        assertTrue(flare.m_213877_());
        assertTrue(lights().isEmpty());
    }

    @Test
    void aRoundOpensFallingOnlyAfterItsMinimumTimeAndAtItsLimitEvenWhileRising() {
        AbstractIlluminationProjectileEntity mortar = new IlluminationMortarShellEntity(Play.level(), 15700.5, 100, 0.5);
        mortar.m_20334_(0, 1, 0); // falling from its 18th tick
        AbstractIlluminationProjectileEntity artillery = new IlluminationArtilleryShellEntity(Play.level(), 15800.5, 100, 0.5);
        artillery.m_20334_(0, 20, 0); // rising until its 160th tick
        Play.level().m_7967_(mortar);
        Play.level().m_7967_(artillery);
        // The mortar round is still there after 44 ticks though falling since tick 18, and opens
        // on tick 45, its minimum.
        Play.tick(44);
        assertFalse(mortar.m_213877_());
        Play.tick(1);
        assertTrue(mortar.m_213877_() && mortar.isOpened());
        // The artillery round is still rising after 119 ticks and opens on tick 120 (44 + 1 + 74 +
        // 1), its limit.
        Play.tick(74);
        assertFalse(artillery.m_213877_());
        assertTrue(artillery.m_20184_().f_82480_ > 0);
        Play.tick(1);
        assertTrue(artillery.m_213877_() && artillery.isOpened());
        // Both opened rounds left a flare, the only two east of x 15700 in the large box.
        assertEquals(2, IlluminationOrdnanceTest.around(FlareProjectileEntity.class, new BlockPos(15750, 100, 0), 2000).stream()
                .filter(f -> f.m_20182_().f_82479_ > 15700).count());
    }
}
