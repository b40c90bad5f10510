/*
 * Each gun is built facing east with two barrel blocks ahead of it, fired with a one-tick power
 * pulse, and the x where its single round appeared is measured. Guns that take the barrel shoot
 * from 3.5 blocks ahead, half a block past the far face of the second barrel. A minigun given
 * machine-gun barrels shoots from 2.5 blocks, as if the barrels were absent. The cannon test
 * checks where the muzzle brake's smoke particles appear and which way they move.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.ForgeRegistries;
import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import org.junit.jupiter.api.Test;

class WeaponBarrelTest {
    /**
     * Looks up a Warium block by id under crusty_chunks and takes its default state.
     */
    private static BlockState warium(String id) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", id)).m_49966_(); }

    /** The x at which the gun at x0, facing east with two barrel blocks ahead, puts its round. */
    private static double muzzleX(int x0, String gun, String barrel, EntityType<?> round) {
        BlockPos pos = new BlockPos(x0, 64, 0);
        // Sets Ammo to 5 so the gun can fire.
        WariumPlay.machine(gun, pos, Direction.EAST).m_128347_("Ammo", 5);
        Play.level().m_46597_(pos.m_122029_(), warium(barrel));
        Play.level().m_46597_(pos.m_5484_(Direction.EAST, 2), warium(barrel));
        // Power is on for one tick only, so the gun fires once; the single-round assertion below
        // depends on that.
        WariumPlay.power(pos.m_122019_());
        Play.tick(1);
        WariumPlay.unpower(pos.m_122019_());
        // The [x0, x0 + 10) window holds just this gun's round, because each gun is 20 blocks from
        // the next.
        List<WariumPlay.Join> rounds = WariumPlay.joined(round, x0, x0 + 10);
        assertEquals(1, rounds.size());
        return rounds.get(0).at().f_82479_ - x0;
    }

    @Test
    void machineGunsWithTwoBarrelBlocksFireFromTheLongerMuzzle() {
        assertEquals(3.5, muzzleX(7500, "machine_gun", "machine_gun_barrel", CrustyChunksModEntities.TINYPROJECTILE.get()), 1e-9);
        assertEquals(3.5, muzzleX(7520, "heavy_machine_gun", "machine_gun_barrel", CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get()), 1e-9);
        assertEquals(3.5, muzzleX(7540, "light_machine_gun", "machine_gun_barrel", CrustyChunksModEntities.TINYPROJECTILE.get()), 1e-9);
        assertEquals(3.5, muzzleX(7560, "minigun", "minigun_barrel", CrustyChunksModEntities.TINYPROJECTILE.get()), 1e-9);
        assertEquals(2.5, muzzleX(7580, "minigun", "machine_gun_barrel", CrustyChunksModEntities.TINYPROJECTILE.get()), 1e-9); // not its barrel
    }

    @Test
    void theBattleCannonsMuzzleBrakePutsItsSmokeAtTheSideVents() {
        // The breech at x 7590 has barrels at 7591 and 7592 and the brake at 7593, facing east.
        BlockPos breech = new BlockPos(7590, 70, 0), brake = breech.m_5484_(Direction.EAST, 3);
        // Loaded is set as a flag rather than an ammo count.
        WariumPlay.machine("battle_cannon_breech", breech, Direction.EAST).m_128379_("Loaded", true);
        Play.level().m_46597_(breech.m_122029_(), warium("battle_cannon_barrel"));
        Play.level().m_46597_(breech.m_5484_(Direction.EAST, 2), warium("battle_cannon_barrel"));
        Play.level().m_46597_(brake, warium("type_1_bc_muzzle_brake").m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
        Level level = Play.level();
        // The particle record is cleared first so only this shot's particles are checked.
        level.standInAddedParticles.clear();
        WariumPlay.power(breech.m_122019_());
        Play.tick(2);
        WariumPlay.unpower(breech.m_122019_());
        ParticleOptions puff = CrustyChunksModParticleTypes.PUFF.get();
        List<Level.StandInParticle> puffs = level.standInAddedParticles.stream().filter(q -> q.type() == puff).toList();
        assertTrue(puffs.size() >= 39); // the 25-puff burst and 14 more for a type 1 brake
        for (Level.StandInParticle q : puffs) {
            // The distance is measured in z from the brake's centre (z 0.5). A value between 1.2
            // and 2.5 places the puff out at the vents, not on the cannon's axis.
            double side = Math.abs(q.pos().f_82481_ - (brake.m_123343_() + 0.5));
            assertTrue(side > 1.2 && side < 2.5, "puff off the side vents at " + q.pos());
            assertTrue(Math.abs(q.motion().f_82481_) > 4.0 && q.motion().f_82479_ < 0); // out sideways and back toward the cannon
        }
        // The return value is ignored. The call only removes the shell the cannon fired, so it
        // doesn't stay in the level or the joined list.
        WariumPlay.joined(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), 7590, 7600);
    }
}
