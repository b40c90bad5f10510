/*
 * Covers the friendly-ship list of a crusty_chunks small_radar and the HUD warning it feeds. An
 * empty-handed use on the radar opens RadarSlugFilterClient.Screen; clicking a "+ name" row adds
 * the ship name to the list kept in the radar block entity's persistent data, and an "X name" row
 * removes it. A player seated with a lock point then sees the FRIENDLY warning only when the ship
 * at that point is listed. The helpers render the screen to find a row by its exact text and click
 * inside it.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.RadarSlugFilterClient;
import java.util.ArrayList;
import java.util.List;
import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInLauncher;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class RadarSlugFilterTest {
    private static List<String> listed(BlockPos radar) {
        // Tag type 8 is the NBT string type, so the list is read as strings, in stored order.
        var list = Play.level().m_7702_(radar).getPersistentData().m_128469_("wariumtactics_radar_filter").m_128437_("friendly_slugs", 8);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /** Renders the screen and returns the row drawn with this text. */
    private static GuiGraphics.Draw row(RadarSlugFilterClient.Screen screen, String text) {
        GuiGraphics gg = new GuiGraphics();
        screen.m_88315_(gg, 0, 0, 0);
        // Only the first draw whose text equals the row text counts; orElseThrow fails the test if
        // the screen drew no such row.
        return gg.standInDraws().stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow();
    }

    private static void click(RadarSlugFilterClient.Screen screen, String text) {
        GuiGraphics.Draw d = row(screen, text);
        // Clicks one pixel inside the row's top-left corner so the point falls within its bounds.
        screen.m_6375_(d.x1() + 1, d.y1() + 1, 0);
    }

    private static boolean friendlyShown() {
        // Polls for up to 12 ticks and stops at the first tick whose HUD carries the warning, so a
        // late warning still passes and an absent one costs all 12 ticks.
        for (int i = 0; i < 12; i++) {
            StandInLauncher.tick(1);
            if (StandInLauncher.lastHud().standInTexts().contains("\u26a0 FRIENDLY \u26a0")) return true;
        }
        return false;
    }

    @Test
    void theSeatedPilotsHudShowsFriendlyWhenTheShipNearestTheLockIsListed() {
        BlockPos radar = new BlockPos(3000, 64, 3000);
        Play.level().m_46597_(radar, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "small_radar")).m_49966_());
        var friend = VSGameUtilsKt.standInAddShip(Play.level(), "Friend-One", new AABB(3040, 70, 3040, 3044, 74, 3044), Vec3.f_82478_);
        friend.standInSetVelocity(new Vector3d(10, 0, 10));
        var raider = VSGameUtilsKt.standInAddShip(Play.level(), "raider", new AABB(3040, 70, 3000, 3044, 74, 3004), Vec3.f_82478_);
        raider.standInSetVelocity(new Vector3d(2, 0, 0));

        ServerPlayer p = Play.holding(ItemStack.f_41583_, radar.m_7918_(2, 0, 0));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(radar), Direction.EAST, radar, false));
        var screen = assertInstanceOf(RadarSlugFilterClient.Screen.class, Minecraft.m_91087_().f_91080_);
        click(screen, "+ Friend-One");
        // The row reads Friend-One but the list holds friend-one: names are stored lowercased, and
        // the listed row is then drawn in 0xAAAAAA.
        assertEquals(List.of("friend-one"), listed(radar));
        assertEquals(0xAAAAAA, row(screen, "+ Friend-One").color());

        SeatEntityEntity seat = ValkyrienWariumMod.SEAT_ENTITY.m_20615_(Play.level());
        seat.m_6034_(3001.5, 64, 3000.5);
        Play.level().m_7967_(seat);
        p.m_20329_(seat);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_Targets, 1);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_SelectedTarget, 1);
        // The lock point (3042, 72, 3002) lies inside raider's box (x 3040 to 3044, y 70 to 74, z
        // 3000 to 3004), while Friend-One's box runs z 3040 to 3044.
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetX, 3042);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetY, 72);
        seat.m_20088_().m_135381_(SeatEntityEntity.DATA_TargetZ, 3002);
        // Only Friend-One is listed, so the ship at the lock is not friendly and no warning
        // appears.
        assertFalse(friendlyShown());

        click(screen, "X friend-one");
        click(screen, "+ raider");
        assertEquals(List.of("raider"), listed(radar));
        assertTrue(friendlyShown());
        p.m_8127_();
        Minecraft.m_91087_().m_91152_(null);
        VSGameUtilsKt.standInRemoveShip(Play.level(), friend);
        VSGameUtilsKt.standInRemoveShip(Play.level(), raider);
    }
}
