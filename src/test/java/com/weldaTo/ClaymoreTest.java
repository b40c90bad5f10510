/*
 * Checks the claymore block in a live level through the shared Play helpers. placeFacingNorth lays
 * a floor, has a player two blocks south use the claymore item on it, and then moves the player
 * aside. Each test then sets the mine off, or picks it up, in a different way. A static listener
 * on the Forge event bus records the velocity of each joining TinyprojectileEntity whose
 * persistent data has the CLAYMORE_PELLET_NBT flag set. Every test shares PELLETS, so each one
 * clears it just before the trigger it counts. Each test uses its own x coordinate so their blocks
 * never meet.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.ClaymoreBlock;
import com.weldaTo.compat.ClaymoreContent;
import java.util.ArrayList;
import java.util.List;
import net.mcreator.crustychunks.entity.TinyprojectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ClaymoreTest {
    /** The claymore pellets as they joined the level: their velocity at the shot. */
    private static final List<Vec3> PELLETS = new ArrayList<>();

    static {
        // Registered once when the class loads, so the list gathers pellets from every test in the
        // run, not just the current one.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof TinyprojectileEntity t && t.getPersistentData().m_128471_(ClaymoreBlock.CLAYMORE_PELLET_NBT)) PELLETS.add(t.m_20184_());
        });
    }

    /**
     * Builds a hit on the UP face of support at the point Vec3.m_82512_ gives for it, lifted 0.5
     * in y; placing against this hit puts the claymore on top of support.
     */
    static BlockHitResult top(BlockPos support) { return new BlockHitResult(Vec3.m_82512_(support).m_82520_(0, 0.5, 0), Direction.UP, support, false); }

    /** Places a claymore at pos from two blocks south, looking north, then steps well away. */
    static ServerPlayer placeFacingNorth(BlockPos pos) {
        // Puts Blocks.f_50069_ one block down at dz -4 through 0: under the claymore and the four
        // positions north of it, so the second test has ground two blocks in front to build on.
        for (int dz = -4; dz <= 0; dz++) Play.level().m_46597_(pos.m_7918_(0, -1, dz), Blocks.f_50069_.m_49966_());
        ServerPlayer p = Play.holding(new ItemStack(ForgeRegistries.ITEMS.getValue(ClaymoreContent.CLAYMORE_ID)), pos.m_7918_(0, 0, 2));
        // Yaw 180 makes the placed claymore face NORTH, as the assertion below checks; the fan of
        // pellets is measured against that direction.
        p.m_146922_(180.0F);
        p.standInUseItemOn(InteractionHand.MAIN_HAND, top(pos.m_7495_()));
        assertEquals(Direction.NORTH, Play.level().m_8055_(pos).m_61143_(ClaymoreBlock.FACING));
        // Moves the player 7 blocks east of the claymore's front, outside the northward fan that
        // the first test measures.
        p.m_6034_(pos.m_123341_() + 7.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        p.m_146922_(0.0F);
        return p;
    }

    @Test
    void afterItsArmingDelayAClaymoreFiresAFanOfPelletsAtACreatureInFrontAndIsGone() {
        BlockPos pos = new BlockPos(6500, 65, 6000);
        Zombie z = new Zombie(C4Test.ZOMBIE, Play.level());
        // The zombie stands at z 5998.5, 1.5 blocks north of the claymore at z 6000, inside its
        // fan.
        z.m_6034_(6500.5, 65, 5998.5);
        Play.level().m_7967_(z);
        placeFacingNorth(pos);
        PELLETS.clear();
        Play.level().standInParticles.clear();
        // Nine ticks leave the claymore standing and one more fires it, pinning the arming delay
        // to exactly ten ticks after placing.
        Play.tick(9);
        assertTrue(Play.level().m_8055_(pos).m_60734_() instanceof ClaymoreBlock);
        Play.tick(1);
        assertTrue(Play.level().m_46859_(pos));
        assertEquals(24, PELLETS.size());
        // Every pellet moves north (negative z) with sideways speed under 1.3 times its northward
        // speed, about 52 degrees either side; the next check needs x speeds beyond 2.0 on both
        // sides, so the fan is wide.
        assertTrue(PELLETS.stream().allMatch(v -> v.f_82481_ < 0 && Math.abs(v.f_82479_) < -v.f_82481_ * 1.3));
        assertTrue(PELLETS.stream().anyMatch(v -> v.f_82479_ < -2.0) && PELLETS.stream().anyMatch(v -> v.f_82479_ > 2.0));
        assertTrue(Play.level().standInParticles.contains("f_123813_ 1"));
        assertTrue(z.m_21223_() < 20.0F);
        z.m_146870_();
    }

    @Test
    void aBlockPlacedInFrontOfAClaymoreSetsItOff() {
        BlockPos pos = new BlockPos(6520, 65, 6000);
        ServerPlayer p = placeFacingNorth(pos);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AIR_RAID_SIREN_ITEM.get()));
        PELLETS.clear();
        // Targets the top of the floor two blocks north of the claymore's base, so the siren lands
        // in its fan; this alone, with no ticks, must fire all 24 pellets.
        p.standInUseItemOn(InteractionHand.MAIN_HAND, top(pos.m_7918_(0, -1, -2)));
        assertTrue(Play.level().m_46859_(pos));
        assertEquals(24, PELLETS.size());
    }

    @Test
    void usingAClaymorePicksItUp() {
        BlockPos pos = new BlockPos(6540, 65, 6000);
        ServerPlayer p = placeFacingNorth(pos);
        // An empty main hand, so using the claymore's SOUTH face is a plain use rather than
        // placing an item.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.SOUTH, pos, false));
        assertTrue(Play.level().m_46859_(pos));
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ForgeRegistries.ITEMS.getValue(ClaymoreContent.CLAYMORE_ID)));
        // Twelve ticks pass the ten-tick delay, and no claymore stands at pos afterwards, so
        // picking it up ends it for good.
        Play.tick(12);
        assertFalse(Play.level().m_8055_(pos).m_60734_() instanceof ClaymoreBlock);
    }
}
