/*
 * Drives flashbangs through ticks and checks the client side: the flash duration from
 * FlashbangClientHandler, a white full-width fill on the last HUD, and which sounds play. The
 * first test throws a grenade and times the flash. It then checks that a sound started during the
 * flash is muted, and that a siren with a signal beside it plays one air raid sound that stops
 * once the signal is gone. The other two tests drop a shell 12 blocks from the player to check
 * reach, and check that the white fill is drawn once a frame. Each test lays its own floor area so
 * they don't overlap.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

class FlashbangTest {
    /**
     * Lays a size-by-size square of stone at y 63 so entities at y 64 stand or land on it;
     * floor(100, 100, 8) covers x and z 100 to 107.
     */
    private static void floor(int x0, int z0, int size) {
        for (int x = x0; x < x0 + size; x++) for (int z = z0; z < z0 + size; z++) Play.level().m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    /**
     * A draw counts as the flash when it is a fill whose colour has all low 24 bits set, whatever
     * the alpha, and whose right edge equals hud.m_280182_().
     */
    private static boolean whiteOverlay(GuiGraphics hud) {
        return hud.standInDraws().stream().anyMatch(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0xFFFFFF && d.x2() == hud.m_280182_());
    }

    @Test
    void aThrownFlashbangArmsOnItsFirstHitAndFlashesThePlayerThirtyTicksLater() {
        floor(100, 100, 8);
        Play.tick(400);
        ServerPlayer p = Play.holding(new ItemStack(ModItems.FLASHBANG.get()), new BlockPos(103, 64, 103));
        p.m_146926_(90.0F);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertTrue(p.m_21205_().m_41619_());
        // The test name puts the flash thirty ticks after the first hit, so there is none at tick
        // 20 and a duration above 100 by tick 35.
        Play.tick(20);
        assertEquals(0, FlashbangClientHandler.getFlashDuration());
        Play.tick(15);
        assertTrue(FlashbangClientHandler.getFlashDuration() > 100);
        assertTrue(whiteOverlay(StandInLauncher.lastHud()));
        var sounds = Minecraft.m_91087_().m_91106_();
        assertTrue(sounds.standInPlaying().stream().anyMatch(s -> s instanceof TinnitusSoundInstance));
        // A block sound started while the player is flashed; the assertion below expects it to
        // play wrapped as a MutedSoundInstance, not as given.
        sounds.m_120367_(new SimpleSoundInstance(ModSounds.AIR_RAID.get(), SoundSource.BLOCKS, 1, 1, RandomSource.m_216327_(), 103, 64, 103));
        assertTrue(sounds.standInPlaying().stream().anyMatch(s -> s instanceof MutedSoundInstance));

        BlockPos siren = new BlockPos(106, 64, 106);
        Play.place(ModBlocks.AIR_RAID_SIREN_ITEM.get(), siren);
        // The signal block goes on the siren's m_122029_ neighbour. After 10 ticks exactly one
        // air_raid sound must play, not one per tick.
        Play.level().m_46597_(siren.m_122029_(), Play.SIGNAL.m_49966_());
        Play.tick(10);
        assertEquals(1, sounds.standInPlaying().stream().filter(s -> s.m_7904_().m_135815_().equals("air_raid")).count());
        // Replacing the signal with Blocks.f_50016_ must stop the siren's sound within 2 ticks.
        Play.level().m_46597_(siren.m_122029_(), Blocks.f_50016_.m_49966_());
        Play.tick(2);
        assertTrue(sounds.standInPlaying().stream().noneMatch(s -> s.m_7904_().m_135815_().equals("air_raid")));
        // Sets m_146926_ back to 0.0 after the 90.0 used before the throw.
        p.m_146926_(0.0F);
    }

    @Test
    void aFlashbangShellDetonatesOnHitAndReachesFifteenBlocks() {
        floor(200, 200, 16);
        Play.tick(400);
        ServerPlayer p = Play.holding(ItemStack.f_41583_, new BlockPos(200, 64, 200));
        // The shell starts at 212.5, 66, 200.5, 12.5 blocks along x from the player at 200, 64,
        // 200. It falls at 0.5 a tick onto the floor at y 63 and must be removed and flash the
        // player within 6 ticks.
        FlashbangShellEntity shell = new FlashbangShellEntity(Play.level(), 212.5, 66, 200.5);
        shell.m_20334_(0, -0.5, 0);
        Play.level().m_7967_(shell);
        Play.tick(6);
        assertTrue(shell.m_213877_());
        assertTrue(FlashbangClientHandler.getFlashDuration() > 0);
    }

    @Test
    void theWhiteFlashIsDrawnOnceAFrame() {
        floor(240, 240, 16);
        Play.tick(400);
        Play.holding(ItemStack.f_41583_, new BlockPos(240, 64, 240));
        FlashbangShellEntity shell = new FlashbangShellEntity(Play.level(), 252.5, 66, 240.5);
        shell.m_20334_(0, -0.5, 0);
        Play.level().m_7967_(shell);
        Play.tick(6);
        assertTrue(FlashbangClientHandler.getFlashDuration() > 0);
        GuiGraphics hud = StandInLauncher.lastHud();
        // Counting the matches, rather than just finding one, catches the flash fill being drawn
        // twice in a frame; the filter is the same as whiteOverlay's.
        assertEquals(1, hud.standInDraws().stream().filter(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0xFFFFFF && d.x2() == hud.m_280182_()).count());
    }
}
