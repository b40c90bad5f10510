/*
 * Checks a quad autocannon wing: when powered it fires one round per lane from its drum, and it
 * refuses other ammunition. wing() places the wing, two barrel slabs ahead of it and a drum on
 * top, then sets the drum's ammo type and count. Each test powers the block east of the wing
 * briefly. It then counts the rounds WariumPlay saw join within a narrow x window around that
 * wing.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.weapon.DirectionalSlabBlock;
import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class QuadAutocannonWingTest {
    /** A wing (a bottom slab, facing away from the player) with two bottom barrel slabs ahead and a drum on top. */
    private static CompoundTag wing(BlockPos wing, String ammoType, int rounds) {
        // At yaw 0 the player faces south, and the next assertion checks that the wing placed from
        // there faces north.
        Play.player().m_146922_(0.0F);
        Play.place(ModBlocks.DOUBLE_AUTOCANNON_SLAB_WING_ITEM.get(), wing);
        assertEquals(Direction.NORTH, Play.level().m_8055_(wing).m_61143_(DirectionalSlabBlock.FACING));
        Play.place(ModBlocks.DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM.get(), wing.m_122012_());
        Play.place(ModBlocks.ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM.get(), wing.m_5484_(Direction.NORTH, 2));
        CompoundTag drum = WariumPlay.machine("autocannon_drum", wing.m_7494_(), Direction.UP);
        drum.m_128359_("AmmoType", ammoType);
        drum.m_128347_("Ammo", rounds);
        return drum;
    }

    @Test
    void aPoweredWingFiresOneRoundPerBarrelLaneAndDrawsTheExtraRounds() {
        BlockPos pos = new BlockPos(7100, 64, 0);
        CompoundTag drum = wing(pos, "Small", 20);
        WariumPlay.power(pos.m_122029_());
        // One powered tick fires one volley, and the drum goes from 20 to 18, one round per lane.
        Play.tick(1);
        WariumPlay.unpower(pos.m_122029_());
        // The window from x 7099 to 7102 takes only rounds from this wing at x 7100.
        List<WariumPlay.Join> rounds = WariumPlay.joined(CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get(), 7099, 7102);
        assertEquals(2, rounds.size());
        assertEquals(0.5, Math.abs(rounds.get(0).at().f_82479_ - rounds.get(1).at().f_82479_), 1e-9); // left and right lane
        for (WariumPlay.Join r : rounds) {
            assertEquals(pos.m_123343_() + 0.5 - 3.5, r.at().f_82481_, 1e-9); // muzzle past the two barrel sections
            // A z velocity below -4 means each round leaves northward, along the wing's facing.
            assertTrue(r.entity().m_20184_().f_82481_ < -4.0);
        }
        assertEquals(18.0, drum.m_128459_("Ammo"));
    }

    @Test
    void aWingRefusesRoundsOtherThanSmallOrSmallHe() {
        BlockPos pos = new BlockPos(7120, 64, 0);
        // LargeAP is not a round the wing takes, so three powered ticks fire nothing.
        CompoundTag drum = wing(pos, "LargeAP", 20);
        WariumPlay.power(pos.m_122029_());
        Play.tick(3);
        WariumPlay.unpower(pos.m_122029_());
        // No AP round joins, and the drum keeps all 20.
        assertEquals(0, WariumPlay.joined(CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), 7119, 7122).size());
        assertEquals(20.0, drum.m_128459_("Ammo"));
    }
}
