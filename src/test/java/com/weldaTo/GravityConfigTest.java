/*
 * Checks setting a ship's gravity at a rotor shaft, both through the configure screen and through
 * GravitySetC2SPacket. The screen must show the current gravity to three decimals. A typed 7 must
 * be clamped to 2.0 in both the block data and the ship. Text that isn't a number must be ignored,
 * and Apply must do nothing once the player is far off. Packets must be ignored without the tool
 * or with NaN, and a negative value leaves gravity at 0. Each test uses its own coordinates, and
 * ships made by the helper are removed after each one.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.compat.GravitySetC2SPacket;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.turret.TurretGravityRuntime;
import net.mcreator.valkyrienwarium.ships.GravityInducedShips;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GravityConfigTest {
    @AfterEach void removeShips() { TurretGravityTest.removeTestShips(); }

    /**
     * Reads the text of the screen's first widget, which these tests take to be the gravity field.
     */
    static String shown(Screen screen) { return ((EditBox) screen.standInWidgets().get(0)).m_94155_(); }

    @Test
    void theRotorShaftScreenShowsTheShipsGravityAndSetsANewOneClampedToTwoButNoTextThatIsNoNumber() {
        BlockPos shaft = new BlockPos(14101, 101, 14001);
        // The shaft is at 1, 1, 1 from the position given to onShip; data is the tag where
        // GRAVITY_KEY is checked.
        CompoundTag data = TurretGravityTest.onShip(new BlockPos(14100, 100, 14000), "rotor_shaft");
        // Gravity is set to 0.5 on the ship before the screen opens, so the 0.500 shown must come
        // from the server.
        GravityInducedShips.get(Play.level(), shaft).setGravity(0.5);

        TurretGravityTest.configure(shaft);
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertEquals("GravityConfigScreen", screen.getClass().getSimpleName());
        assertEquals("0.500", shown(screen)); // the server's answer to the screen's query
        // Positions are relative to the screen centre: the field is clicked at (cx - 60, cy - 10)
        // and Apply at (cx - 58, cy + 22).
        int cx = screen.f_96543_ / 2, cy = screen.f_96544_ / 2;
        TurretGravityTest.type(screen, cx - 60, cy - 10, "7");
        screen.m_6375_(cx - 58, cy + 22, 0);
        // 7 is above the limit, so the stored value, the ship and the field all show 2.0.
        assertEquals(2.0, data.m_128459_(TurretGravityRuntime.GRAVITY_KEY));
        assertEquals(2.0, TurretGravityTest.gravity(shaft));
        assertEquals("2.000", shown(screen));
        TurretGravityTest.type(screen, cx - 60, cy - 10, "abc"); // no number: Apply sends nothing
        screen.m_6375_(cx - 58, cy + 22, 0);
        assertEquals(2.0, TurretGravityTest.gravity(shaft));
        // Closes the screen so it doesn't stay open for the next test.
        screen.m_7379_();
    }

    @Test
    void aSetWithoutTheToolOrOfNaNChangesNothingAndANegativeOneStopsAtZero() {
        BlockPos shaft = new BlockPos(14111, 101, 14001);
        CompoundTag data = TurretGravityTest.onShip(new BlockPos(14110, 100, 14000), "rotor_shaft");
        Play.holding(ItemStack.f_41583_, shaft.m_7918_(0, 0, 2));
        // Sent while holding nothing; it must change nothing.
        ModNetworking.INSTANCE.sendToServer(new GravitySetC2SPacket(shaft, 1.5));
        Play.holding(new ItemStack(ForgeRegistries.ITEMS.getValue(TurretGravityTest.vw("tool_configurer"))), shaft.m_7918_(0, 0, 2));
        // Sent with the tool held, but NaN must be rejected too.
        ModNetworking.INSTANCE.sendToServer(new GravitySetC2SPacket(shaft, Double.NaN));
        // Both rejected sends are checked here: GRAVITY_KEY was never written and gravity is still
        // 1.0.
        assertEquals(false, data.m_128441_(TurretGravityRuntime.GRAVITY_KEY));
        assertEquals(1.0, TurretGravityTest.gravity(shaft));
        ModNetworking.INSTANCE.sendToServer(new GravitySetC2SPacket(shaft, -1.5));
        assertEquals(0.0, TurretGravityTest.gravity(shaft)); // the packet lets -1.5 through; the ship's gravity stops at 0
        // Empties the main hand so the tool doesn't carry into later tests.
        Play.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void theScreenSetsTheGravityBesideTheShipInTheWorldButNotFromAfar() {
        BlockPos shaft = new BlockPos(14121, 101, 14001);
        TurretGravityTest.onShip(new BlockPos(14120, 100, 14000), "rotor_shaft");
        TurretGravityTest.configure(shaft);
        Screen screen = Minecraft.m_91087_().f_91080_;
        int cx = screen.f_96543_ / 2, cy = screen.f_96544_ / 2;
        Play.player().m_6034_(14121.5, 141, 14003.5); // 2 blocks from the shaft where the ship carries it
        TurretGravityTest.type(screen, cx - 60, cy - 10, "0.5");
        screen.m_6375_(cx - 58, cy + 22, 0);
        assertEquals(0.5, TurretGravityTest.gravity(shaft));
        Play.player().m_6034_(14121.5, 141, 14031.5); // walked 28 blocks off
        TurretGravityTest.type(screen, cx - 60, cy - 10, "1.5");
        screen.m_6375_(cx - 58, cy + 22, 0);
        // Still 0.5: pressing Apply from 28 blocks off changes nothing.
        assertEquals(0.5, TurretGravityTest.gravity(shaft));
        screen.m_7379_();
    }
}
