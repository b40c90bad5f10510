package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.laserdesignator.FriendlyPaintClientState;
import com.weldaTo.compat.laserdesignator.LaserDesignation;
import com.weldaTo.compat.laserdesignator.LaserDesignationService;
import com.weldaTo.compat.laserdesignator.LaserDesignatorGlareEntity;
import com.weldaTo.compat.laserdesignator.LaserFrequency;
import com.weldaTo.compat.laserdesignator.SoflamFrequencyScreen;
import com.weldaTo.compat.laserdesignator.SoflamHudClient;
import java.util.List;
import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;
import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import net.mcreator.crustychunks.block.CrustyMachineBlock;
import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.projectile.Projectile;
import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.StandInHost;
import net.minecraftforge.standin.StandInLauncher;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.junit.jupiter.api.Test;

/** x in [13000, 13999]: the handheld laser designator (SOFLAM), its paints and the ordnance it guides. */
class LaserDesignatorTest {
    /** A stone wall across z = wallZ in front of x, from y 60 to 70. */
    static void wall(int x, int wallZ) {
        // The wall is 7 blocks wide (x - 3 to x + 3) and 11 blocks tall, wide enough that small
        // yaw changes still hit it.
        for (int dx = -3; dx <= 3; dx++) for (int y = 60; y <= 70; y++) Play.level().m_46597_(new BlockPos(x + dx, y, wallZ), Blocks.f_50069_.m_49966_());
    }

    /** The client player stands at x, 64, 0.5 looking south with the SOFLAM in hand. */
    static ServerPlayer scope(int x) {
        // No stone is placed under the player; scope() only sets position, held item, yaw and
        // pitch.
        ServerPlayer p = Play.holding(new ItemStack(ModItems.LASER_DESIGNATOR_SCOPE.get()), new BlockPos(x, 64, 0));
        p.m_146922_(0.0F);
        p.m_146926_(0.0F);
        Play.tick(1);
        return p;
    }

    static void use() {
        Minecraft mc = Minecraft.m_91087_();
        // The use goes through the client's game mode as a real right-click would, then two ticks
        // let server and client exchange the result.
        mc.f_91072_.standInUseItem(mc.f_91074_, InteractionHand.MAIN_HAND);
        Play.tick(2);
    }

    static void release() {
        Minecraft mc = Minecraft.m_91087_();
        // This stops using the item, the counterpart of use(), again followed by two ticks.
        mc.f_91072_.m_105277_(mc.f_91074_);
        Play.tick(2);
    }

    /** Presses and releases the attack button; returns whether the click swung the arm. */
    static boolean leftClick() {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.f_92096_.standInPress(true);
        // The swing result is taken from the attack call itself, before any tick runs, and the
        // button is released only after one tick has passed with it held.
        boolean swung = mc.f_91072_.standInAttack();
        Play.tick(1);
        mc.f_91066_.f_92096_.standInPress(false);
        Play.tick(2);
        return swung;
    }

    static ServerPlayer other(String name, double x, double z) {
        // These are extra server-side players on the shared server, not the client's own player,
        // so their HUD is never what lastHud() shows.
        ServerPlayer o = new ServerPlayer(StandInHost.server(), Play.level(), name);
        o.m_6034_(x, 64, z);
        Play.level().m_7967_(o);
        return o;
    }

    static boolean hudDraws(String texture) {
        // Textures are matched by the end of their path, so a test can name just the file.
        return StandInLauncher.lastHud().standInDraws().stream().anyMatch(d -> d.texture() != null && d.texture().m_135815_().endsWith(texture));
    }

    @Test
    void theSoflamSetsItsFrequencyPaintsThePointUnderItsReticleAndLosesItWithACooldownWhenAimedAwayOrWalledOff() {
        Play.tick(400);
        wall(13000, 20);
        ServerPlayer p = scope(13000);
        Minecraft mc = Minecraft.m_91087_();

        p.m_20260_(true);   // sneak-use: the frequency screen
        Play.tick(1);
        use();
        Screen screen = assertInstanceOf(SoflamFrequencyScreen.class, mc.f_91080_);
        // 259 and 257 are GLFW's Backspace and Enter: nine Backspaces clear the field, the digits
        // are typed one by one, and Enter confirms.
        for (int i = 0; i < 9; i++) screen.m_7933_(259, 0, 0);
        for (char c : "4242".toCharArray()) screen.m_5534_(c, 0);
        screen.m_7933_(257, 0, 0);
        Play.tick(1);
        p.m_20260_(false);
        Play.tick(1);
        // The chosen frequency is stored on the held stack itself.
        assertEquals(4242, LaserFrequency.get(p.m_21205_()));

        use();   // aiming through the scope: the rangefinder, and a glare the others see
        assertTrue(SoflamHudClient.isScoping());
        // The player faces the wall at z 20, so the rangefinder reads that block's position and 20
        // m.
        assertTrue(StandInLauncher.lastHud().standInTexts().containsAll(List.of("X 13001  Y 66  Z 20", "20 m")));
        // A glare entity appears within 4 blocks of the scoping player and carries the player's
        // UUID as its owner.
        List<LaserDesignatorGlareEntity> glare = Play.level().m_45976_(LaserDesignatorGlareEntity.class, new AABB(p.m_20183_()).m_82400_(4));
        assertEquals(p.m_20148_(), glare.get(0).getOwnerUuid());

        assertFalse(leftClick());   // the scope takes the attack click: no swing
        Vec3 painted = FriendlyPaintClientState.ownPaint();
        assertNotNull(painted);
        // The paint lands on the wall's near face, which is exactly z 20.0 for blocks at z 20.
        assertEquals(20.0, painted.f_82481_, 1.0e-6);
        // The service finds the same point when asked by dimension, player UUID, frequency 4242
        // and the current game time.
        LaserDesignation live = LaserDesignationService.getFreshInfantryPaint(Play.level().m_46472_(), p.m_20148_(), 4242, Play.level().m_46467_());
        assertEquals(painted, live.targetPosition());
        Play.tick(20);   // held while the reticle stays on it
        assertNotNull(FriendlyPaintClientState.ownPaint());
        assertTrue(hudDraws("infantry_paint_successful.png"));

        p.m_146922_(20.0F);   // the reticle leaves the point
        // Turning 20 degrees moves the reticle off the point; within 16 ticks the paint is
        // dropped, a lost marker is set, and the scope item gets a cooldown.
        Play.tick(16);
        assertNull(FriendlyPaintClientState.ownPaint());
        assertNotNull(FriendlyPaintClientState.ownLost());
        assertTrue(p.m_36335_().m_41519_(ModItems.LASER_DESIGNATOR_SCOPE.get()));

        p.m_146922_(0.0F);   // back on the point after the cooldown, then a wall comes between
        // After 320 ticks the cooldown has run, so a new click paints again.
        Play.tick(320);
        leftClick();
        assertNotNull(FriendlyPaintClientState.ownPaint());
        // A second wall at z 10 blocks the line of sight, and the paint is lost within 16 ticks.
        wall(13000, 10);
        Play.tick(16);
        assertNull(FriendlyPaintClientState.ownPaint());
        release();
        // Releasing and emptying the hand leaves the client player without the scope for later
        // tests.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void anotherPlayersSoflamPaintIsSharedWithACameraViewerOnItsFrequency() {
        Play.tick(400);
        wall(13100, 24);
        // The spotter is 3 blocks east of the camera and facing south at the default yaw, so it
        // paints the wall at z 24.
        ServerPlayer spotter = other("Spotter", 13103.5, 0.5);
        spotter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LASER_DESIGNATOR_SCOPE.get()));
        spotter.standInUseItem(InteractionHand.MAIN_HAND);
        LaserDesignationServerEvents.confirmSoflamPointDesignation(spotter);   // its client's paint click
        BlockPos cam = new BlockPos(13100, 64, 2);
        // Upgrade slot 2 holds the laser designator; the later camera tests use the same slot.
        RsCameraTest.camera(cam).getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        ServerPlayer viewer = RsCameraTest.view(cam);
        Play.tick(6);
        // Paints from other players are kept by their UUID, and here the spotter's point sits on
        // the wall face at z 24.0.
        Vec3 shared = FriendlyPaintClientState.remotePaints().get(spotter.m_20148_());
        assertNotNull(shared);
        assertEquals(24.0, shared.f_82481_, 1.0e-6);
        assertTrue(hudDraws("vehicle_paint_selected.png"));
        spotter.m_146870_();
        // The spotter is removed and the viewer leaves the camera, so neither carries into later
        // tests.
        RsCameraTest.leave(viewer);
    }

    @Test
    void aCameraFollowingAShipWarnsItsPilotUntilTheShipsSmokeLauncherBreaksThePaint() {
        Play.tick(400);
        BlockPos cam = new BlockPos(13200, 64, 0), smoke = new BlockPos(50004, 63, 50004);
        // Its shipyard box stands in the world at (13196, 62, 28)-(13205, 70, 36), its wall at z = 30.
        VSGameUtilsKt.standInAddShip(Play.level(), "painted-tank", new AABB(50000, 62, 50000, 50009, 70, 50008), new Vec3(-36804, 0, -49972));
        // With the -36804 and -49972 offsets, this 5 by 5 wall at shipyard z 50002 stands in the
        // world at z 30, x 13198 to 13202.
        for (int x = 50002; x <= 50006; x++) for (int y = 63; y <= 67; y++) Play.level().m_46597_(new BlockPos(x, y, 50002), Blocks.f_50069_.m_49966_());
        // In the world the smoke launcher sits at (13200, 63, 32), facing south.
        Play.level().m_46597_(smoke, CrustyChunksModBlocks.MACHINES.get("smoke_launcher").get().m_49966_().m_61124_(CrustyMachineBlock.FACING, Direction.SOUTH));
        SeatEntityEntity seat = ValkyrienWariumMod.SEAT_ENTITY.m_20615_(Play.level());
        // The seat is placed in shipyard coordinates so it moves with the ship.
        seat.m_6034_(50005.5, 64, 50004.5);
        Play.level().m_7967_(seat);
        ServerPlayer pilot = scope(13201);
        use();   // the rangefinders read the ship where it stands
        // From z 0.5 the scope reads the ship's wall at world z 30 as 30 m, which shows the
        // shipyard wall is seen at its world position.
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("30 m"));
        release();
        pilot.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        RsCameraBlockEntity be = RsCameraTest.camera(cam);
        be.getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        RsCameraTest.view(cam);
        // The camera at the same x also reads 30 m to the ship.
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("30 m"));
        RsCameraTest.leave(pilot);
        pilot.m_6034_(50005.5, 64, 50004.5);
        // The pilot is moved to the seat's shipyard position and then forced to ride it, so the
        // client player is now the ship's pilot whose HUD the test reads.
        pilot.m_7998_(seat, true);
        ServerPlayer spotter = other("CameraSpotter", 13200.5, 3.5);
        RsCameraTest.view(spotter, cam);
        LaserDesignationServerEvents.setCameraDesignationMode(spotter, true);   // what its designate keys send
        // The cycle call is made once, moving the point mode to follow.
        LaserDesignationServerEvents.cycleCameraPointDesignationMode(spotter);   // FOLLOW
        LaserDesignationServerEvents.confirmCameraPointDesignation(spotter);
        Play.tick(6);
        // The pilot's HUD shows "PAINTED" once the spotter's follow paint reaches the ship.
        assertTrue(StandInLauncher.lastHud().standInTexts().contains("PAINTED"));
        Play.tick(20);   // the point follows the ship and stays painted
        assertTrue(LaserDesignationService.getAllFreshForDimension(Play.level().m_46472_(), Play.level().m_46467_()).stream()
                .anyMatch(d -> spotter.m_20148_().equals(d.designatorPlayer())));

        // The launcher is given one round of ammo in its persistent data.
        Play.level().m_7702_(smoke).getPersistentData().m_128347_("Ammo", 1.0);
        // A signal block placed beside the launcher fires it.
        Play.level().m_46597_(smoke.m_122024_(), Play.SIGNAL.m_49966_());
        Play.tick(2);
        // Within 2 ticks of firing, the spotter's paint is gone from the dimension's fresh
        // designations.
        assertTrue(LaserDesignationService.getAllFreshForDimension(Play.level().m_46472_(), Play.level().m_46467_()).stream()
                .noneMatch(d -> spotter.m_20148_().equals(d.designatorPlayer())));
        seat.m_146870_();
        pilot.m_8127_();
        spotter.m_146870_();
        // The seat and the spotter are removed and the pilot dismounts, then two ticks let the
        // removals settle.
        Play.tick(2);
    }

    /** Ordnance leaving its launcher as a laser top attack for the designator on that frequency, with a first target guess. */
    static <T extends Projectile> T laserOrdnance(T ordnance, BlockPos from, ServerPlayer designator, int frequency) {
        ordnance.m_6034_(from.m_123341_() + 0.5, from.m_123342_(), from.m_123343_() + 0.5);
        // The ordnance starts at the block centre moving straight up at 1.5 blocks per tick, as if
        // just launched.
        ordnance.m_20256_(new Vec3(0, 1.5, 0));
        CompoundTag tag = ordnance.getPersistentData();
        tag.m_128379_("WT_Guided", true);
        tag.m_128379_("WT_LaserTopAttack", true);
        tag.m_128362_("WT_LaserDesignator", designator.m_20148_());
        // The same player is stored as both designator and controller.
        tag.m_128362_("WT_Controller", designator.m_20148_());
        tag.m_128405_("WT_LaserFrequencyHz", frequency);
        tag.m_128347_("WT_LaserTargetX", from.m_123341_());
        tag.m_128347_("WT_LaserTargetY", from.m_123342_());
        // The first target guess is the launch point moved 10 blocks south.
        tag.m_128347_("WT_LaserTargetZ", from.m_123343_() + 10);
        // The launch tick is the current game time.
        tag.m_128356_("WT_LaserLaunchTick", Play.level().m_46467_());
        Play.level().m_7967_(ordnance);
        return ordnance;
    }

    /** The camera HUD's hit confirmation: its upper left corner pixel. */
    static boolean hitConfirmShown() {
        // The centre comes from the GUI-scaled window size; on a 427 by 240 HUD the corner pixel
        // would be at (167, 86).
        int cx = Minecraft.m_91087_().m_91268_().m_85445_() / 2, cy = Minecraft.m_91087_().m_91268_().m_85446_() / 2;
        return StandInLauncher.lastHud().standInDraws().stream().anyMatch(d -> d.kind().equals("fill") && d.x1() == cx - 46 && d.y1() == cy - 34 && d.x2() == cx - 45);
    }

    @Test
    void aRocketAndAStrikeSpearOnTheDesignatorsFrequencyDiveOnItsPointAndConfirmTheHitButAnotherFrequencyLosesIt() {
        Play.tick(400);
        // The target is the painted wall block at z 60, one block above camera height.
        BlockPos cam = new BlockPos(13400, 64, 0), target = new BlockPos(13400, 65, 60);
        wall(13400, 60);
        RsCameraBlockEntity be = RsCameraTest.camera(cam);
        be.getUpgradeInventory().setStackInSlot(2, new ItemStack(ModItems.LASER_DESIGNATOR.get()));
        ServerPlayer p = RsCameraTest.view(cam);
        // Pressing designate and then confirm sets a point paint from the camera on the default
        // frequency the ordnance below uses.
        RsCameraTest.press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY, ClientKeyEvents.RS_CAMERA_DESIGNATE_CONFIRM_KEY);
        assertTrue(RsCameraClientState.isCameraDesignationPointActive());

        // The stray starts 6 blocks west, 2 up and 8 south of the camera, on frequency 777 where
        // no paint exists.
        StrikeSpearProjectileEntity stray = laserOrdnance(new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), Play.level()), cam.m_7918_(-6, 2, 8), p, 777);
        Play.tick(2);
        assertTrue(stray.getPersistentData().m_128471_("WT_StrikeLostTargetClimb"));   // no paint on 777: it climbs away
        stray.m_146870_();

        List<Projectile> ordnance = List.of(
                new RocketEntity(CrustyChunksModEntities.ROCKET.get(), Play.level()),
                new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), Play.level()));
        // Each round starts 3 blocks further east, so the rocket and the strike spear launch
        // apart.
        int dx = 3;
        for (Projectile o : ordnance) {
            laserOrdnance(o, cam.m_7918_(dx, 2, 8), p, 100);
            dx += 3;
            boolean confirmed = false;
            // Each round waits up to 200 ticks for the projectile to be removed, which marks its
            // impact.
            for (int i = 0; i < 200 && !o.m_213877_(); i++) {
                Play.tick(1);
                // The hit confirmation may be drawn for only a few ticks, so it is checked every
                // tick and remembered.
                confirmed |= hitConfirmShown();
            }
            assertTrue(o.m_213877_());
            // The impact must lie within 16 blocks of the target block's centre.
            assertTrue(o.m_20182_().m_82554_(Vec3.m_82512_(target)) < 16.0, o + " struck far from the point");
            assertTrue(confirmed || hitConfirmShown());
            // Twenty ticks pass between strikes, so the first one's effects settle before the
            // second launch.
            Play.tick(20);
        }
        assertFalse(Play.level().m_8055_(target).m_60734_() == Blocks.f_50069_);   // the strikes broke the painted wall
        // A second press of the designate key ends the camera designation before the viewer
        // leaves.
        RsCameraTest.press(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY);
        RsCameraTest.leave(p);
    }
}
