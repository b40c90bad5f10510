/*
 * Builds small ships at x 14000 to 14999, each carrying one Valkyrien Warium block. It opens the
 * turret gravity screen on a shaft by clicking it with the configure tool through the client,
 * types a value and presses Apply. It then checks the stored value, the gravity of the linked
 * ships and how the shaft restores it on each tick. The helpers find screen points from a centred
 * 220 by 112 panel. An @AfterEach removes ships in that x range so later tests don't meet them.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.weldaTo.compat.turret.TurretGravityClient;
import com.weldaTo.compat.turret.TurretGravityFeature;
import com.weldaTo.compat.turret.TurretGravityRuntime;
import net.mcreator.valkyrienwarium.ships.GravityInducedShips;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class TurretGravityTest {
    static ResourceLocation vw(String path) { return new ResourceLocation("valkyrien_warium", path); }

    /** A ship whose shipyard is the 4-block box at corner, with the Warium block id at corner + (1, 1, 1); returns that block's data. */
    static CompoundTag onShip(BlockPos corner, String block) {
        // The ship name is built from the corner's x, and the shipyard spans 4 blocks each way: a
        // corner at 14000, 100, 14000 gives a box to 14004, 104, 14004.
        VSGameUtilsKt.standInAddShip(Play.level(), "g" + corner.m_123341_(), new AABB(corner.m_123341_(), corner.m_123342_(), corner.m_123343_(), corner.m_123341_() + 4, corner.m_123342_() + 4, corner.m_123343_() + 4), new Vec3(0, 40, 0));
        BlockPos pos = corner.m_7918_(1, 1, 1);
        Play.level().m_46597_(pos, ForgeRegistries.BLOCKS.getValue(vw(block)).m_49966_());
        // Returns the block entity's persistent data. The tests read the saved gravity from it and
        // write link coordinates into it.
        return Play.level().m_7702_(pos).getPersistentData();
    }

    /** Removes the ships at x 14000..14999, so no other test sees them. */
    @AfterEach void removeShips() { removeTestShips(); }
    static void removeTestShips() {
        for (var s : VSGameUtilsKt.getShipObjectWorld(Play.level()).getAllShips())
            if (s.standInShipyard().f_82288_ >= 14000 && s.standInShipyard().f_82288_ < 15000) VSGameUtilsKt.standInRemoveShip(Play.level(), s);
    }

    static double gravity(BlockPos pos) { return GravityInducedShips.get(Play.level(), pos).getGravity(); }

    /** Right-clicks the block with the configure tool, through the client as a player does. */
    static void configure(BlockPos pos) {
        // The tool's holder stands 2 blocks along z from the block, matching the SOUTH face the
        // hit reports.
        Play.holding(new ItemStack(ForgeRegistries.ITEMS.getValue(vw("multi_configure_tool"))), pos.m_7918_(0, 0, 2));
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.SOUTH, pos, false));
    }

    /** Clicks into the box at (x, y), clears it and types text. */
    static void type(Screen screen, int x, int y, String text) {
        screen.m_6375_(x + 2, y + 2, 0);
        screen.m_7933_(269, 0, 0); // End
        for (int i = 0; i < 12; i++) screen.m_7933_(259, 0, 0);
        // Text goes in one character at a time, as if typed.
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    /** Types text into the open turret gravity screen and presses Apply. */
    static TurretGravityFeature.GravityMenu apply(String text) {
        var screen = assertInstanceOf(TurretGravityClient.Screen.class, Minecraft.m_91087_().f_91080_);
        // On a 320 by 240 screen, left is 50 and top is 64. The box is then clicked at (66, 110)
        // and Apply at (160, 109).
        int left = (screen.f_96543_ - 220) / 2, top = (screen.f_96544_ - 112) / 2;
        type(screen, left + 14, top + 44, text);
        screen.m_6375_(left + 110, top + 45, 0);
        // Returns the screen's GravityMenu, so the test can read what the menu holds after Apply.
        return screen.m_6262_();
    }

    @Test
    void theValueSetOnARotatorShaftIsKeptClampedAndAppliedAtItsControlAndBearingEveryTick() {
        BlockPos shaft = new BlockPos(14001, 101, 14001), control = new BlockPos(14011, 101, 14001), bearing = new BlockPos(14021, 101, 14001);
        CompoundTag data = onShip(new BlockPos(14000, 100, 14000), "rotator_shaft");
        onShip(new BlockPos(14010, 100, 14000), "vehicle_control_node");
        onShip(new BlockPos(14020, 100, 14000), "rotator");
        // Link coordinates are written straight into the shaft's data, pointing it at the control
        // node and rotator on the other two ships.
        data.m_128347_("ControlX", 14011); data.m_128347_("ControlY", 101); data.m_128347_("ControlZ", 14001);
        data.m_128347_("BearingX", 14021); data.m_128347_("BearingY", 101); data.m_128347_("BearingZ", 14001);
        // The shaft's ship starts at 0.75, so the menu check can tell the live value synced to the
        // client apart from the typed 3.5.
        GravityInducedShips.get(Play.level(), shaft).setGravity(0.75);

        configure(shaft);
        var menu = apply("3.5");
        assertEquals(shaft, menu.shaftPos);
        assertEquals(0.75, menu.getGravity(), 1e-9); // the live gravity, synced to the client's menu
        // The typed 3.5 is clamped and stored as 2.0, and the same 2.0 reaches the ships at the
        // shaft, control and bearing.
        assertEquals(2.0, data.m_128459_(TurretGravityRuntime.GRAVITY_KEY));
        for (BlockPos p : new BlockPos[]{shaft, control, bearing}) assertEquals(2.0, gravity(p));

        // Something else resets the ships; the shaft's (bearing) tick puts its value back.
        for (BlockPos p : new BlockPos[]{shaft, control, bearing}) GravityInducedShips.get(Play.level(), p).setGravity(1.0);
        // One tick is enough for the shaft's tick to put 2.0 back on all three ships after they
        // are reset to 1.0.
        Play.tick(1);
        for (BlockPos p : new BlockPos[]{shaft, control, bearing}) assertEquals(2.0, gravity(p));
        Minecraft.m_91087_().f_91080_.m_7379_();
    }

    @Test
    void aRotorshaftTickKeepsItsValueAndAPacketForAnotherShaftThanTheOpenMenuIsDropped() {
        BlockPos shaft = new BlockPos(14031, 101, 14001), other = new BlockPos(14041, 101, 14001);
        CompoundTag data = onShip(new BlockPos(14030, 100, 14000), "rotorshaft");
        CompoundTag otherData = onShip(new BlockPos(14040, 100, 14000), "encased_rotorshaft");

        configure(shaft);
        apply("0.25");
        // 0.25 is stored unchanged, unlike the clamped 3.5 in the test above.
        assertEquals(0.25, data.m_128459_(TurretGravityRuntime.GRAVITY_KEY));
        GravityInducedShips.get(Play.level(), shaft).setGravity(1.0);
        Play.tick(1);
        // After the reset to 1.0, a single tick restores 0.25 on the rotorshaft's own ship.
        assertEquals(0.25, gravity(shaft));

        // The open menu belongs to shaft, so this packet naming other is dropped: nothing is
        // stored for other and its gravity stays at 1.0.
        TurretGravityFeature.NET.sendToServer(new TurretGravityFeature.SetGravityC2S(other, 0.5));
        assertEquals(false, otherData.m_128441_(TurretGravityRuntime.GRAVITY_KEY));
        assertEquals(1.0, gravity(other));
        Minecraft.m_91087_().f_91080_.m_7379_();
    }

    @Test
    void escapeClosesTheScreenWhileTheGravityBoxIsFocused() {
        BlockPos shaft = new BlockPos(14051, 101, 14001);
        onShip(new BlockPos(14050, 100, 14000), "rotorshaft");
        configure(shaft);
        var screen = assertInstanceOf(TurretGravityClient.Screen.class, Minecraft.m_91087_().f_91080_);
        int left = (screen.f_96543_ - 220) / 2, top = (screen.f_96544_ - 112) / 2;
        // Same point that type() clicks, left+14+2 and top+44+2, so the gravity box has focus when
        // Escape is pressed.
        screen.m_6375_(left + 16, top + 46, 0); // into the box
        screen.m_7933_(256, 0, 0); // Escape
        // Escape must close the whole screen rather than be taken by the focused box.
        assertNull(Minecraft.m_91087_().f_91080_);
    }
}
