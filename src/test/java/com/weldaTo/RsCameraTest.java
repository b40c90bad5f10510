/*
 * Exercises the remote camera block: placement and facing, five upgrades moved in through the
 * wrench menu and dropped on breaking, viewing through it with a linked card while seated, the
 * events that end a view, mouse look with zoom and night vision tied to upgrades, the HUD config
 * screen, linking by linker and cable with a camera-aimed gun, laser designation and strike
 * spears. camera() places the block, and view() links a card, seats the player and starts viewing.
 * press(), type(), click() and clientClick() drive client input, and leave() undoes view(). Each
 * test works at its own x.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.rscamera.RsCameraAimLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraBlock;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.rscamera.RsCameraHudConfigScreen;
import com.weldaTo.compat.rscamera.RsCameraLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraUpgradeMenu;
import com.weldaTo.compat.rscamera.RsCameraUpgradeScreen;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.rscamera.RsRemoteCameraEntity;
import java.util.List;
import java.util.function.Consumer;
import net.mcreator.crustychunks.block.CrustyMachineBlock;
import net.mcreator.crustychunks.entity.ExtraLargeBulletFireEntity;
import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInHost;
import net.minecraftforge.standin.StandInLauncher;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.Test;

/** x in [12000, 12999]: the remote camera. */
class RsCameraTest {
    /**
     * Listed in the order the tests use the upgrade slots: setStackInSlot puts the zoom lens in 0,
     * the photocell in 1, the designator in 2 and the weapons computer in 3.
     */
    static final List<Item> UPGRADES = List.of(ModItems.ZOOM_LENS_UPGRADE.get(), ModItems.NV_PHOTOCELL.get(), ModItems.LASER_DESIGNATOR.get(),
            ModItems.REMOTE_WEAPONS_COMPUTER.get(), ModItems.STEEL_HOUSING.get());

    /**
     * Takes a full namespace:path id, for items of other mods that these tests reach only through
     * the registry.
     */
    static Item foreign(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)); }

    /**
     * A hit on the block's top face at its centre, used for uses on a camera or gun.
     */
    static BlockHitResult hit(BlockPos pos) { return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false); }

    /** A camera placed at pos by a player standing 3 blocks south of it and looking north; returns its block entity. */
    static RsCameraBlockEntity camera(BlockPos pos) {
        // Sets a block at pos.m_7495_() and places the camera by using its item on that block's UP
        // face, 0.5 above the block's centre, so the camera lands at pos.
        Play.level().m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        ServerPlayer p = Play.holding(new ItemStack(ModBlocks.RS_CAMERA_ITEM.get()), pos.m_7918_(0, 0, 3));
        // Yaw 180 during placement makes the camera face its placer, which the first test asserts
        // as SOUTH; yaw goes back to 0 after, so later code starts from the same yaw.
        p.m_146922_(180.0F);
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, pos.m_7495_(), false));
        p.m_146922_(0.0F);
        return (RsCameraBlockEntity) Play.level().m_7702_(pos);
    }

    /** The player, seated south of the camera with a card linked to it, starts viewing through it. */
    static ServerPlayer view(BlockPos cam) { return view(Play.player(), cam); }

    static ServerPlayer view(ServerPlayer p, BlockPos cam) {
        // Puts p 3.5 blocks south of the camera's centre, gives it the card and uses the card on
        // the camera to link it. It then seats p on a new seat at that spot and uses the card
        // again with no block, which starts the view; two ticks pass before the caller asserts.
        p.m_6034_(cam.m_123341_() + 0.5, cam.m_123342_(), cam.m_123343_() + 3.5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CAMERA_CONTROL_CARD.get()));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, hit(cam));
        SeatEntityEntity seat = ValkyrienWariumMod.SEAT_ENTITY.m_20615_(Play.level());
        seat.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        Play.level().m_7967_(seat);
        p.m_7998_(seat, true);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        Play.tick(2);
        return p;
    }

    static void press(KeyMapping... keys) {
        // Presses and releases every key before ticking, so keys given in one call, even the same
        // key twice as in the designation test, are all seen within the same two ticks.
        for (KeyMapping k : keys) { k.standInPress(true); k.standInPress(false); }
        Play.tick(2);
    }

    /** Clears the focused box of the open screen and types text into it. */
    static void type(Screen screen, String text) {
        // Twelve backspaces (GLFW key 259) clear any text of up to 12 characters, enough for a
        // #RRGGBB colour.
        for (int i = 0; i < 12; i++) screen.m_7933_(259, 0, 0);
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    static void click(Screen screen, String label) {
        // Matches on the label's start, so a button whose label goes on after label still matches;
        // the first such widget in widget order is clicked.
        AbstractWidget w = screen.standInWidgets().stream().filter(x -> x.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
        screen.m_6375_(w.getX() + 1, w.getY() + 1, 0);
    }

    /** A right click on the block as the client does it: the client's event first, then the server's use. */
    static void clientClick(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, hit(pos));
        // Three ticks let the client event and the server use both finish before the caller checks
        // links.
        Play.tick(3);
    }

    static void leave(ServerPlayer p) {
        // Undoes view(): discards whatever p.m_20202_() returns when not null, runs m_8127_ and
        // empties the main hand, then ticks twice so the view state settles.
        if (p.m_20202_() != null) p.m_20202_().m_146870_();
        p.m_8127_();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Play.tick(2);
    }

    @Test
    void theCameraFacesItsPlacerTakesItsFiveUpgradesInTheWrenchMenuAndDropsThemWhenBroken() {
        BlockPos pos = new BlockPos(12000, 64, 0);
        RsCameraBlockEntity be = camera(pos);
        // The placer stood south looking north, and the camera faces SOUTH, back at the placer.
        assertEquals(Direction.SOUTH, Play.level().m_8055_(pos).m_61143_(RsCameraBlock.FACING));

        ServerPlayer p = Play.holding(new ItemStack(foreign("valkyrien_warium:vehicular_wrench")), pos.m_7918_(0, 0, 2));
        // The five upgrades go into inventory slots 1 to 5 in UPGRADES order.
        for (int i = 0; i < 5; i++) p.m_150109_().f_35974_.set(i + 1, new ItemStack(UPGRADES.get(i)));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, hit(pos));
        RsCameraUpgradeMenu menu = assertInstanceOf(RsCameraUpgradeMenu.class, p.f_36096_);
        assertInstanceOf(RsCameraUpgradeScreen.class, Minecraft.m_91087_().f_91080_);
        // Menu slots 37 down to 33 are clicked, one per upgrade placed at inventory slot i + 1.
        for (int i = 4; i >= 0; i--) menu.m_7648_(p, 32 + i + 1);   // shift-click each from the hotbar
        Play.tick(1);
        assertTrue(be.hasAllUpgrades());
        // Holding all five also grants the wariumtactics:the_complete_package advancement.
        var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("wariumtactics", "the_complete_package"));
        assertTrue(p.m_8960_().standInProgress(adv).standInDone());
        Minecraft.m_91087_().f_91080_.m_7379_();

        // Breaking the camera drops all five upgrades as item entities within 2 blocks of it.
        assertTrue(p.standInDestroyBlock(pos));
        List<Item> dropped = Play.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2)).stream().map(e -> e.m_32055_().m_41720_()).toList();
        assertTrue(dropped.containsAll(UPGRADES));
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void aLinkedCardUsedWhileSeatedViewsThroughTheCameraUntilShiftIsPressed() {
        BlockPos cam = new BlockPos(12100, 64, 0);
        camera(cam);
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer p = view(cam);
        // Viewing makes mc.m_91288_() an RsRemoteCameraEntity, sets the scan_pincushion post
        // effect and shows [CAM]: DAY, since no night vision is on.
        assertTrue(RsCameraClientState.isViewing());
        assertInstanceOf(RsRemoteCameraEntity.class, mc.m_91288_());
        assertEquals(new ResourceLocation("minecraft", "shaders/post/scan_pincushion.json"), mc.f_91063_.standInEffect());
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("[CAM]: DAY"));

        // The key is held across two ticks before release; after that the view has ended and
        // mc.m_91288_() is the player again.
        mc.f_91066_.f_92090_.standInPress(true);
        Play.tick(2);
        mc.f_91066_.f_92090_.standInPress(false);
        assertFalse(RsCameraClientState.isViewing());
        assertSame(mc.f_91074_, mc.m_91288_());
        leave(p);
    }

    @Test
    void theCardAgainDeathALostSeatABrokenCameraAndAHundredBlocksEachEndTheView() {
        // Each entry ends the view a different way: 0 uses the card again, 1 calls m_6469_ with
        // 100.0, 2 discards p.m_20202_(), 3 replaces the camera's block, and 4 moves p.m_20202_()
        // and p 101 blocks along x, one past a hundred.
        List<Consumer<ServerPlayer>> stops = List.of(
                p -> p.standInUseItem(InteractionHand.MAIN_HAND),
                p -> p.m_6469_(p.m_269291_().m_269264_(), 100.0F),
                p -> p.m_20202_().m_146870_(),
                p -> Play.level().m_46597_(new BlockPos((int) Math.floor(p.m_20185_()), 64, 0), Blocks.f_50016_.m_49966_()),
                p -> { p.m_20202_().m_6034_(p.m_20185_() + 101, p.m_20186_(), p.m_20189_()); p.m_6034_(p.m_20185_() + 101, p.m_20186_(), p.m_20189_()); });
        for (int i = 0; i < stops.size(); i++) {
            // Cameras sit 20 blocks apart, from 12200 to 12280; stop 3 finds its camera from the
            // viewer's x, for example 12260.5 from view() floors to 12260, at y 64 and z 0.
            BlockPos cam = new BlockPos(12200 + 20 * i, 64, 0);
            camera(cam);
            // A fresh ServerPlayer per stop, so no stop's effect on its viewer carries into the
            // next stop.
            ServerPlayer viewer = new ServerPlayer(StandInHost.server(), Play.level(), "Viewer" + i);
            Play.level().m_7967_(viewer);
            view(viewer, cam);
            assertTrue(RsCameraViewState.isViewing(viewer));
            stops.get(i).accept(viewer);
            Play.tick(2);
            // The message names the stop index that left the view running.
            assertFalse(RsCameraViewState.isViewing(viewer), "stop " + i);
        }
    }

    @Test
    void theMouseTurnsTheCameraAndTheZoomAndNightVisionKeysWorkWithTheirUpgrades() {
        BlockPos cam = new BlockPos(12400, 64, 0);
        RsCameraBlockEntity be = camera(cam);
        ServerPlayer p = view(cam);
        Minecraft mc = Minecraft.m_91087_();
        float playerYaw = p.m_146908_();
        mc.mouseHandler.standInMove(100, 0);
        Play.tick(2);
        assertEquals(15.0F, RsCameraClientState.getYawOffset(), 1.0e-3F);   // 0.15 degrees a count at the default sensitivity
        // The camera entity takes the camera yaw while the player's own yaw stays where it was, so
        // mouse look turns only the camera.
        assertEquals(RsCameraClientState.getCamYaw(), mc.m_91288_().m_146908_(), 1.0e-3F);
        assertEquals(playerYaw, p.m_146908_());

        press(ClientKeyEvents.RS_CAMERA_ZOOM_KEY, ClientKeyEvents.RS_CAMERA_NIGHT_VISION_KEY);
        // With no upgrades installed the keys do nothing: FOV stays at 70 and night vision stays
        // off.
        assertEquals(70.0, mc.f_91063_.standInFov());
        assertFalse(RsCameraClientState.isNightVisionEnabled());

        be.getUpgradeInventory().setStackInSlot(0, new ItemStack(ModItems.ZOOM_LENS_UPGRADE.get()));
        be.getUpgradeInventory().setStackInSlot(1, new ItemStack(ModItems.NV_PHOTOCELL.get()));
        KeyMapping.standInPressKey(GLFW.GLFW_KEY_I);   // the key the camera's HUD screen names for night vision
        press(ClientKeyEvents.RS_CAMERA_ZOOM_KEY);
        assertTrue(mc.f_91063_.standInFov() < 35.0);
        assertTrue(be.isNightVisionEnabled());
        // Night vision swaps the post effect to rs_green_tv and the HUD tag to [CAM]: NV.
        assertEquals(new ResourceLocation("wariumtactics", "shaders/post/rs_green_tv.json"), mc.f_91063_.standInEffect());
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("[CAM]: NV"));
        leave(p);
    }

    @Test
    void theConfigureToolsHudScreenSavesColourAndNightVisionMirrorsThemToTheControlAndUpdatesTheViewer() {
        BlockPos cam = new BlockPos(12500, 64, 0), control = new BlockPos(12500, 64, 6);
        RsCameraBlockEntity be = camera(cam);
        be.getUpgradeInventory().setStackInSlot(1, new ItemStack(ModItems.NV_PHOTOCELL.get()));
        Play.level().m_46597_(control, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("valkyrien_warium", "vehicle_control_node")).m_49966_());
        // The control node is linked to the camera through RsCameraLinkSavedData; its persistent
        // data later receives the mirrored settings.
        RsCameraLinkSavedData.get(Play.level()).linkCamera(control, cam);
        ServerPlayer p = view(cam);
        p.m_150109_().f_35974_.set(1, p.m_21205_());   // the card out of hand: a use click with it in hand ends the view
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(foreign("valkyrien_warium:control_shifter")));

        Minecraft mc = Minecraft.m_91087_();
        // With control_shifter in hand, a client use on the camera opens RsCameraHudConfigScreen.
        mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, hit(cam));
        Screen screen = assertInstanceOf(RsCameraHudConfigScreen.class, mc.f_91080_);
        type(screen, "#FF0000");
        click(screen, "Night Vision");
        screen.m_7933_(257, 0, 0);   // Enter: done
        Play.tick(2);

        // The six hex digits of #FF0000 become 0xFFFF0000: the colour gains a full FF alpha.
        assertEquals(0xFFFF0000, be.getHudColor());
        assertTrue(be.isNightVisionEnabled());
        // The control's persistent data holds the same values under CamHudColor and
        // CamNightVision, and the client state and the HUD tag's draw colour follow too.
        CompoundTag mirrored = Play.level().m_7702_(control).getPersistentData();
        assertEquals(0xFFFF0000, mirrored.m_128451_("CamHudColor"));
        assertTrue(mirrored.m_128471_("CamNightVision"));
        assertEquals(0xFFFF0000, RsCameraClientState.getHudColorArgb());
        assertTrue(StandInLauncher.lastHud().standInDraws().stream().anyMatch(d -> "[CAM]: NV".equals(d.text()) && d.color() == 0xFFFF0000));

        Play.tick(5);   // the screen does not reopen within 5 ticks of closing
        mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, hit(cam));
        screen = assertInstanceOf(RsCameraHudConfigScreen.class, mc.f_91080_);
        type(screen, "#12");
        screen.m_7933_(257, 0, 0);
        assertSame(screen, mc.f_91080_);   // a bad colour keeps the screen open
        type(screen, "#FFFFFF");
        screen.m_7933_(257, 0, 0);
        Play.tick(2);
        assertNull(mc.f_91080_);
        // #FFFFFF likewise saves as 0xFFFFFFFF, and the screen has closed.
        assertEquals(0xFFFFFFFF, be.getHudColor());
        // Clears slot 1, where the card was parked, before leave() empties the hand.
        p.m_150109_().f_35974_.set(1, ItemStack.f_41583_);
        leave(p);
    }

    @Test
    void theLinkerAndTheCableLinkTheCameraAndTheLinkedGunFiresWhereTheCameraLooks() {
        BlockPos cam = new BlockPos(12600, 64, 0), control = new BlockPos(12600, 64, 6), gun = new BlockPos(12603, 64, 2);
        RsCameraBlockEntity be = camera(cam);
        Play.level().m_46597_(control, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("valkyrien_warium", "vehicle_control_node")).m_49966_());
        Play.level().m_46597_(gun, CrustyChunksModBlocks.MACHINES.get("heavy_machine_gun").get().m_49966_().m_61124_(CrustyMachineBlock.FACING, Direction.SOUTH));
        ItemStack linker = new ItemStack(foreign("valkyrien_warium:linker"));
        // The linker's tag names the control through SelectedX, SelectedY and SelectedZ; a client
        // click on the camera with it links the camera to that control in both the saved data and
        // the block entity.
        linker.m_41784_().m_128347_("SelectedX", control.m_123341_());
        linker.m_41784_().m_128347_("SelectedY", control.m_123342_());
        linker.m_41784_().m_128347_("SelectedZ", control.m_123343_());
        Play.holding(linker, cam.m_7918_(1, 0, 2));
        clientClick(cam);
        assertEquals(control, RsCameraLinkSavedData.get(Play.level()).getLinkedControlForCamera(cam));
        assertEquals(control, be.getLinkedControlPos());

        // The cable is clicked on the camera and then on the gun to make an aim link.
        Play.holding(new ItemStack(foreign("crusty_chunks:cable")), cam.m_7918_(1, 0, 2));
        clientClick(cam);
        clientClick(gun);
        assertNull(RsCameraAimLinkSavedData.get(Play.level()).getCameraForWeapon(gun));   // no remote weapons computer yet
        // With the weapons computer in slot 3, the same two clicks now record the gun under the
        // camera.
        be.getUpgradeInventory().setStackInSlot(3, new ItemStack(ModItems.REMOTE_WEAPONS_COMPUTER.get()));
        clientClick(cam);
        clientClick(gun);
        assertEquals(cam, RsCameraAimLinkSavedData.get(Play.level()).getCameraForWeapon(gun));

        ServerPlayer p = view(cam);
        Minecraft.m_91087_().mouseHandler.standInMove(100, 0);
        Play.tick(2);
        CompoundTag gunData = Play.level().m_7702_(gun).getPersistentData();
        double pitch = gunData.m_128459_("Pitch");
        gunData.m_128347_("Pitch", 5.0);   // another writer's aim is refused while the camera holds the gun
        // Checked with no tick between, so the write has no effect even on the tag read right
        // after it.
        assertEquals(pitch, gunData.m_128459_("Pitch"));
        // Ammo 10 and a signal block at gun.m_122012_() make the gun fire exactly one shot within
        // 12 blocks on the next tick.
        gunData.m_128347_("Ammo", 10.0);
        Play.level().m_46597_(gun.m_122012_(), Play.SIGNAL.m_49966_());
        Play.tick(1);
        Vec3 look = Vec3.m_82498_(RsCameraClientState.getCamPitch(), RsCameraClientState.getCamYaw());
        List<ExtraLargeBulletFireEntity> shots = Play.level().m_45976_(ExtraLargeBulletFireEntity.class, new AABB(gun).m_82400_(12));
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).m_20184_().m_82541_().m_82526_(look) > 0.99);
        Play.level().m_46597_(gun.m_122012_(), Blocks.f_50016_.m_49966_());
        shots.get(0).m_146870_();
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.standInUseItem(mc.f_91074_, InteractionHand.MAIN_HAND);   // the card again, from the client
        Play.tick(2);
        assertFalse(RsCameraClientState.isViewing());
        assertEquals(0.0, gunData.m_128459_("X"), 1.0e-6);   // the gun turns back to the camera's facing
        leave(p);
    }

    @Test
    void theDesignateKeysArmTheCameraLaserCycleItsPointModeAndPlaceThePointTheHudShows() {
        BlockPos cam = new BlockPos(12700, 64, 0);
        RsCameraBlockEntity be = camera(cam);
        be.getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        // A five-high wall at z = 20 on the camera's x lies in its southward view and gives the
        // laser a face to hit.
        for (int y = 63; y <= 67; y++) Play.level().m_46597_(new BlockPos(12700, y, 20), Blocks.f_50069_.m_49966_());
        ServerPlayer p = view(cam);

        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY);
        assertTrue(RsCameraClientState.isCameraDesignationModeEnabled());
        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_MODE_KEY);
        assertEquals("FOLLOW", RsCameraClientState.getCameraDesignationPointMode());
        // One press of the mode key gives FOLLOW and two more give ANCHOR, so the modes cycle and
        // ANCHOR is two steps past FOLLOW.
        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_MODE_KEY, ClientKeyEvents.RS_CAMERA_DESIGNATE_MODE_KEY);
        assertEquals("ANCHOR", RsCameraClientState.getCameraDesignationPointMode());

        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_CONFIRM_KEY);
        assertTrue(RsCameraClientState.isCameraDesignationPointActive());
        Vec3 point = RsCameraClientState.getCameraDesignationPoint();
        // Confirm fixes the point where the look hits the wall: z exactly 20.0, the wall's near
        // face, and x 12700.5, the camera's centre line.
        assertEquals(20.0, point.f_82481_, 1.0e-6);
        assertEquals(12700.5, point.f_82479_, 0.01);
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("MODE ANCHOR LOCK"));

        // A second designate press disarms designation and clears the point as well.
        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY);
        assertFalse(RsCameraClientState.isCameraDesignationModeEnabled());
        assertFalse(RsCameraClientState.isCameraDesignationPointActive());
        leave(p);
    }

    @Test
    void aStrikeSpearLaunchedByTheCamerasLinkedHardpointTakesTheCamerasPointButOneSpawnedElsewhereDoesNot() {
        BlockPos cam = new BlockPos(12800, 64, 0), hardpoint = new BlockPos(12803, 64, 2);
        RsCameraBlockEntity be = camera(cam);
        be.getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        be.getUpgradeInventory().setStackInSlot(3, new ItemStack(ModItems.REMOTE_WEAPONS_COMPUTER.get()));
        // The wall at z = 30 puts the designated point at z 30.0.
        for (int y = 63; y <= 67; y++) Play.level().m_46597_(new BlockPos(12800, y, 30), Blocks.f_50069_.m_49966_());
        Play.level().m_46597_(hardpoint, CrustyChunksModBlocks.MACHINES.get("strike_spear_missile_hardpoint").get().m_49966_().m_61124_(CrustyMachineBlock.FACING, Direction.UP));
        // The hardpoint is linked straight through RsCameraAimLinkSavedData.link, skipping the
        // cable clicks.
        RsCameraAimLinkSavedData.get(Play.level()).link(cam, hardpoint);
        ServerPlayer p = view(cam);
        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY, ClientKeyEvents.RS_CAMERA_DESIGNATE_CONFIRM_KEY);
        Vec3 point = RsCameraClientState.getCameraDesignationPoint();
        assertEquals(30.0, point.f_82481_, 1.0e-6);

        StrikeSpearProjectileEntity stray = new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), Play.level());
        // A spear spawned by hand two blocks above the hardpoint gets no WT_LaserTopAttack flag,
        // even though the camera has a point.
        stray.m_6034_(hardpoint.m_123341_() + 0.5, hardpoint.m_123342_() + 2, hardpoint.m_123343_() + 0.5);
        Play.level().m_7967_(stray);
        assertFalse(stray.getPersistentData().m_128471_("WT_LaserTopAttack"));
        stray.m_146870_();

        List<CompoundTag> joined = new java.util.ArrayList<>();   // the spear's data as it joins the level
        // LOWEST priority runs after the bus's other listeners, so the saved tag shows what they
        // wrote on join; the x filter keeps spears outside this range out of the list.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> {
            if (e.getEntity() instanceof StrikeSpearProjectileEntity s && s.m_20185_() >= 12800 && s.m_20185_() < 12900) joined.add(s.getPersistentData().m_6426_());
        });
        // One Ammo and a signal at hardpoint.m_122029_() launch exactly one spear on the next
        // tick, which carries the flag and the point's z as WT_LaserTargetZ.
        Play.level().m_7702_(hardpoint).getPersistentData().m_128347_("Ammo", 1.0);
        Play.level().m_46597_(hardpoint.m_122029_(), Play.SIGNAL.m_49966_());
        Play.tick(1);
        assertEquals(1, joined.size());
        assertTrue(joined.get(0).m_128471_("WT_LaserTopAttack"));
        assertEquals(point.f_82481_, joined.get(0).m_128459_("WT_LaserTargetZ"), 1.0e-6);
        Play.level().m_45976_(StrikeSpearProjectileEntity.class, new AABB(hardpoint).m_82400_(8)).forEach(e -> e.m_146870_());
        Play.level().m_46597_(hardpoint.m_122029_(), Blocks.f_50016_.m_49966_());
        // Presses designate again to disarm before leave(), as the designation test shows that
        // press also clears the point.
        press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY);
        leave(p);
    }

    @Test
    void aStrikeSpearFlyingAgainstTheViewOfItsLaunchersCameraTurnsWithoutLosingSpeed() {
        BlockPos cam = new BlockPos(12850, 64, 0), hardpoint = new BlockPos(12853, 64, 2);
        RsCameraBlockEntity be = camera(cam);
        be.getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        be.getUpgradeInventory().setStackInSlot(3, new ItemStack(ModItems.REMOTE_WEAPONS_COMPUTER.get()));
        Play.level().m_46597_(hardpoint, CrustyChunksModBlocks.MACHINES.get("strike_spear_missile_hardpoint").get().m_49966_().m_61124_(CrustyMachineBlock.FACING, Direction.UP));
        RsCameraAimLinkSavedData.get(Play.level()).link(cam, hardpoint);
        ServerPlayer p = view(cam);

        StrikeSpearProjectileEntity spear = new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), Play.level());
        spear.m_6034_(cam.m_123341_() + 0.5, cam.m_123342_() + 10, cam.m_123343_() + 20.5);
        spear.m_20242_(true);
        spear.m_20256_(new Vec3(0, 0, -1));   // north, straight against the camera's southward view
        // LX, LY and LZ name the hardpoint linked to the camera, which ties this spear to that
        // launcher.
        spear.getPersistentData().m_128347_("LX", hardpoint.m_123341_());
        spear.getPersistentData().m_128347_("LY", hardpoint.m_123342_());
        spear.getPersistentData().m_128347_("LZ", hardpoint.m_123343_());
        Play.level().m_7967_(spear);
        Play.tick(10);
        // After 10 ticks the speed must stay above 0.9 of the starting 1.0; the message prints the
        // velocity on failure.
        assertTrue(spear.m_20184_().m_82553_() > 0.9, spear.m_20184_().toString());
        spear.m_146870_();
        leave(p);
    }
}
