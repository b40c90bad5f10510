/*
 * Checks that an air-raid siren plays its looping sound only while powered. Placed without power
 * it stays silent. Once POWERED is set, two ticks later exactly one SirenSoundInstance plays
 * "wariumtactics:air_raid" at the block centre. Resetting the neighbouring block stops the sound
 * within two ticks.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.SirenSoundInstance;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class SirenTest {
    /**
     * Keeps only siren sounds from the client's playing list, so other sounds in the shared level
     * don't change the counts.
     */
    private static List<SoundInstance> sirenSounds() {
        return Minecraft.m_91087_().m_91106_().standInPlaying().stream().filter(s -> s instanceof SirenSoundInstance).toList();
    }

    @Test
    void aPoweredSirenLoopsTheAirRaidSoundAtTheSirenUntilThePowerGoes() {
        BlockPos pos = new BlockPos(20, 64, 20);
        Play.place(ModBlocks.AIR_RAID_SIREN_ITEM.get(), pos);
        Play.tick(2);
        assertTrue(sirenSounds().isEmpty());

        // POWERED must be true at once, before any tick, because the sound is only looked for
        // after the two ticks that follow.
        Play.level().m_46597_(pos.m_122029_(), Play.SIGNAL.m_49966_());
        assertTrue(Play.level().m_8055_(pos).m_61143_(SirenBlock.POWERED));
        Play.tick(2);
        List<SoundInstance> playing = sirenSounds();
        assertEquals(1, playing.size());
        SoundInstance s = playing.get(0);
        assertEquals("wariumtactics:air_raid", s.m_7904_().toString());
        assertTrue(s.m_7775_());
        assertFalse(s.m_7796_());
        // 20.5 and 64.5 are the pos values 20 and 64 plus half a block, so the sound sits at the
        // block centre.
        assertEquals(20.5, s.m_7772_());
        assertEquals(64.5, s.m_7780_());

        Play.level().m_46597_(pos.m_122029_(), Blocks.f_50016_.m_49966_());
        Play.tick(2);
        assertTrue(sirenSounds().isEmpty());
    }
}
