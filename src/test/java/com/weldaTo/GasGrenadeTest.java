/*
 * Checks that a thrown gas grenade and a gas shell dropped 32 blocks away each, on landing, emit
 * one gas_cloud burst of 25 particles and no toxic cloud yet. Twenty ticks later each site must
 * hold ten ToxicCloudDetectorEntity instances. The level's particle log is cleared first so only
 * this test's bursts are counted.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.crustychunks.entity.ToxicCloudDetectorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class GasGrenadeTest {
    /**
     * Counts cloud entities in a 24 by 24 column from y 40 to 100 around a point; the two sites
     * are 32 blocks apart in x, so their boxes don't overlap.
     */
    private static int clouds(double x, double z) {
        return Play.level().m_45976_(ToxicCloudDetectorEntity.class, new AABB(x - 12, 40, z - 12, x + 12, 100, z + 12)).size();
    }

    @Test
    void aThrownGasGrenadeAndAGasShellEachPuffGasThenReleaseTenToxicCloudsASecondLater() {
        // Stone from x 5000 to 5039 and z 5000 to 5007 at y 63 lies under both the throw point and
        // the shell's landing point.
        for (int x = 5000; x < 5040; x++) for (int z = 5000; z < 5008; z++) Play.level().m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        Play.tick(30);
        List<String> particles = Play.level().standInParticles;
        particles.clear();

        ServerPlayer p = Play.holding(new ItemStack(ModItems.GAS_GRENADE.get(), 2), new BlockPos(5003, 64, 5003));
        p.m_146926_(90.0F);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        p.m_146926_(0.0F);
        p.m_6034_(5003.5, 64, 5060.5);   // out of the gas
        // One of the two grenades is left, so one use throws exactly one.
        assertEquals(1, p.m_21205_().m_41613_());
        GasGrenadeShellEntity shell = new GasGrenadeShellEntity(Play.level(), 5035.5, 66, 5003.5);
        shell.m_20334_(0, -0.5, 0);
        Play.level().m_7967_(shell);

        Play.tick(5);
        assertTrue(shell.m_213877_());
        // Exactly two bursts, one per munition; a burst emitted twice would fail this.
        assertEquals(2, particles.stream().filter(s -> s.equals("crusty_chunks:gas_cloud 25")).count());
        assertEquals(0, clouds(5003, 5003) + clouds(5035, 5003));
        // No clouds at tick 5 but ten per site at tick 25, matching the test name's "a second
        // later".
        Play.tick(20);
        assertEquals(10, clouds(5003, 5003));
        assertEquals(10, clouds(5035, 5003));
        // Empties the main hand so the grenade that is left doesn't carry into later tests.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
