/*
 * Tests radar transponder codes and the IFF answer built on them. The first test uses
 * multi_configure_tool on a valkyrien_warium small_radar, types into RadarTransponderClient.Screen
 * and checks the code saved under NBT_TRANSPONDER_CODE on the radar's data. The others give two
 * radars codes, seat the player with a lock on the second radar's block through seatLockedOn, and
 * poll the HUD for the FRIENDLY warning with friendlyShownWithin. @AfterEach unseats so each test
 * starts free.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.RadarTransponderClient;
import com.weldaTo.compat.RadarTransponderFeature;
import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RadarTransponderTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    /**
     * Clicks one pixel inside the widget's top-left corner on whatever screen is open now, so it
     * only reaches the widget while the screen owning it is the current one.
     */
    private static void click(AbstractWidget w) {
        Minecraft.m_91087_().f_91080_.m_6375_(w.getX() + 1, w.getY() + 1, 0);
    }

    @Test
    void theConfigureToolOnARadarOpensTheTransponderScreenWhoseSavedCodeIsKeptOnTheRadar() {
        BlockPos radar = new BlockPos(9800, 64, 9000);
        CompoundTag data = Radars.put(radar, "small_radar");
        ItemStack tool = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", "multi_configure_tool")));
        ServerPlayer p = Play.holding(tool, radar.m_7918_(2, 0, 0));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(radar), Direction.EAST, radar, false));
        var screen = assertInstanceOf(RadarTransponderClient.Screen.class, Minecraft.m_91087_().f_91080_);

        EditBox box = (EditBox) screen.standInWidgets().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // The box is clicked first so it takes focus and the typed characters reach it.
        click(box);
        for (char c : "alpha 7!".toCharArray()) screen.m_5534_(c, 0);
        click(screen.standInWidgets().stream().filter(w -> w instanceof Button).findFirst().orElseThrow());
        // Typing "alpha 7!" saves "ALPHA7": letters are uppercased and the space and the
        // exclamation mark are dropped.
        assertEquals("ALPHA7", data.m_128461_(RadarTransponderFeature.NBT_TRANSPONDER_CODE));
        Minecraft.m_91087_().f_91074_.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void theIffAnswerMarksTheLockedTargetFriendlyOnlyWhenItsTransponderCodeMatches() {
        BlockPos own = new BlockPos(9800, 64, 9100), target = new BlockPos(9900, 64, 9100);
        Radars.put(own, "small_radar").m_128359_(RadarTransponderFeature.NBT_TRANSPONDER_CODE, "ALPHA7");
        CompoundTag targetRadar = Radars.put(target, "small_radar");
        // The two codes differ only in case, and the next assert shows they still count as a
        // match.
        targetRadar.m_128359_(RadarTransponderFeature.NBT_TRANSPONDER_CODE, "alpha7");
        seatLockedOn(new BlockPos(9801, 64, 9100), target);
        assertTrue(friendlyShownWithin(12));

        targetRadar.m_128359_(RadarTransponderFeature.NBT_TRANSPONDER_CODE, "BRAVO");
        // These ticks let the HUD drop the answer given for the matching codes before polling
        // starts, so a warning left over from them is not what the next check sees.
        Play.tick(4);
        assertFalse(friendlyShownWithin(12));
    }

    @Test
    void theIffAnswerFindsTheCodesSetOnWariumRadarsToo() {
        BlockPos own = new BlockPos(9800, 64, 9200), target = new BlockPos(9900, 64, 9200);
        for (BlockPos radar : new BlockPos[]{own, target}) {
            // Here both radars are crusty_chunks blocks whose code sits in the block entity's
            // persistent data, instead of radars placed through Radars.put.
            Play.level().m_46597_(radar, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "small_radar")).m_49966_());
            Play.level().m_7702_(radar).getPersistentData().m_128359_(RadarTransponderFeature.NBT_TRANSPONDER_CODE, "ALPHA7");
        }
        seatLockedOn(new BlockPos(9801, 64, 9200), target);
        assertTrue(friendlyShownWithin(12));
    }

    /**
     * Unseats first, then spawns a seat at the centre of seatAt's block (x + 0.5, z + 0.5) and
     * writes one target, selected, at the target block's integer coordinates.
     */
    private static void seatLockedOn(BlockPos seatAt, BlockPos target) {
        Radars.unseat();
        SeatEntityEntity seat = ValkyrienWariumMod.SEAT_ENTITY.m_20615_(Play.level());
        seat.m_6034_(seatAt.m_123341_() + 0.5, seatAt.m_123342_(), seatAt.m_123343_() + 0.5);
        Play.level().m_7967_(seat);
        Play.player().m_20329_(seat);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_Targets, 1);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_SelectedTarget, 1);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetX, target.m_123341_());
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetY, target.m_123342_());
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetZ, target.m_123343_());
    }

    /**
     * Returns true at the first of up to ticks ticks whose HUD shows the warning and false after
     * all of them; with 12, as here, a missing warning costs 12 ticks.
     */
    private static boolean friendlyShownWithin(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Play.tick(1);
            if (StandInLauncher.lastHud().standInTexts().contains("\u26a0 FRIENDLY \u26a0")) return true;
        }
        return false;
    }
}
