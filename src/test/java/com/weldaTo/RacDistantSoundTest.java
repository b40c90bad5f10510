/*
 * Checks how a distant rotary-cannon shot (crusty_chunks' brtttfar) is heard on the client: the
 * stock sound never plays, and RacDistantLoopSound instances play instead. shot() plays it at a
 * given x on the player's row. loops() keeps the distant loops with a volume above zero at the
 * player and returns their sound paths. Each test stands the player at x 5800 with an empty hand
 * and waits 400 ticks first.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.RacDistantLoopSound;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class RacDistantSoundTest {
    private static void shot(double x) {
        // With the shot at y 64 and z 5800.5 and the player at (5800.5, 64, 5800.5), the distance
        // is the x gap alone: 5850.5 gives 50 blocks and 5950.5 gives 150.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "brtttfar")),
                SoundSource.BLOCKS, 4.0F, 1.0F, RandomSource.m_216327_(), x, 64, 5800.5));
    }

    /** The distant loops among the sounds that are heard where the player stands. */
    private static List<String> loops(List<SoundInstance> sounds) {
        Minecraft mc = Minecraft.m_91087_();
        // A loop can be playing yet silent where the player stands, so only a volume above zero
        // counts as heard.
        return sounds.stream().filter(s -> s instanceof RacDistantLoopSound && mc.m_91106_().standInVolumeAt(s, mc.f_91074_.m_20182_()) > 0)
                .map(s -> s.m_7904_().m_135815_()).toList();
    }

    @Test
    void aFarRotaryCannonShotIsReplacedByTheShotLoopThenTheMuzzleLoopAfterTheSoundsTravelTime() {
        Play.holding(ItemStack.f_41583_, new BlockPos(5800, 64, 5800));
        Play.tick(400);   // a flashbang from another test mutes (wraps) new sounds until it wears off
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        int before = sounds.standInPlayed().size();

        shot(5850.5);   // 50 blocks: too near for the distant loops, and the stock sound is dropped too
        shot(5950.5);   // 150 blocks: the muzzle layer arrives 9 ticks later
        // Neither shot adds to the played list at once, and the stock sound is never added.
        assertEquals(before, sounds.standInPlayed().size());
        Play.tick(1);
        assertEquals(List.of("rac_distant_shot"), loops(sounds.standInPlaying()));
        // The shot loop sits at the shot's own x.
        assertEquals(5950.5, sounds.standInPlaying().stream().filter(s -> s instanceof RacDistantLoopSound).findFirst().get().m_7772_());
        // 8 ticks after the shot neither loop is heard; the muzzle loop starts on the ninth.
        Play.tick(7);
        assertTrue(loops(sounds.standInPlaying()).isEmpty());
        Play.tick(1);
        assertEquals(List.of("rac_distant_brttt"), loops(sounds.standInPlaying()));
        Play.tick(2);
        // Over the whole test exactly these two loops played, in this order, and the 50-block shot
        // added none.
        assertEquals(List.of("rac_distant_shot", "rac_distant_brttt"), loops(sounds.standInPlayed().subList(before, sounds.standInPlayed().size())));
    }

    @Test
    void aFarShotThreeTicksAfterTheLastNearTheSameSourceStartsTheShotLoopAgain() {
        Play.holding(ItemStack.f_41583_, new BlockPos(5800, 64, 5800));
        Play.tick(400);
        SoundManager sounds = Minecraft.m_91087_().m_91106_();

        shot(5950.5);
        Play.tick(3);   // the shot loop has ended, the muzzle loop not yet begun
        assertTrue(loops(sounds.standInPlaying()).isEmpty());
        // The second shot, 2 blocks further out and 3 ticks after the first, starts the shot loop
        // again instead of waiting for the muzzle loop.
        shot(5952.5);
        Play.tick(1);
        assertEquals(List.of("rac_distant_shot"), loops(sounds.standInPlaying()));
    }
}
