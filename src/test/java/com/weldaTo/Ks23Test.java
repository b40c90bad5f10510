package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.ks23.Ks23AnimatedItem;
import java.util.List;
import net.mcreator.crustychunks.entity.APMediumBulletEntity;
import net.mcreator.crustychunks.entity.ExtraLargeBulletFireEntity;
import net.mcreator.crustychunks.entity.TinyprojectileEntity;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animation.AnimationController;

class Ks23Test {
    static ItemStack gun(int ammo, String type) {
        ItemStack s = new ItemStack(ModItems.KS23.get());
        // The ammo count is stored as a double, which is why the tests compare it with 1.0 and 0.0
        // read back through m_128459_.
        s.m_41784_().m_128347_(Ks23AnimatedItem.NBT_AMMO, ammo);
        // The type is a short shell code such as "BU", "FC", "BA" or "ZD"; after a shot or an
        // unload the tests read it back as "NULL".
        s.m_41784_().m_128359_(Ks23AnimatedItem.NBT_TYPE, type);
        return s;
    }

    /** Stands the player on stone at (x, 64, z) holding stack, the off hand empty, looking level and south. */
    static ServerPlayer standWith(ItemStack stack, int x, int z) {
        // The stone block under the feet gives the player ground at y 64.
        Play.level().m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        ServerPlayer p = Play.holding(stack, new BlockPos(x, 64, z));
        // The off hand is cleared because a shell held there both feeds the reload key and stops
        // racking.
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        p.m_146926_(0);
        p.m_146922_(0);
        // One tick lets the new position, held items and rotation take effect before the caller
        // acts.
        Play.tick(1);
        return p;
    }

    static void press(KeyMapping key) {
        // The key is held down for exactly one tick and then let go, so each call counts as a
        // single press.
        key.standInPress(true);
        Play.tick(1);
        key.standInPress(false);
    }

    /** Draws the stack in first person, as the hand renderer does each frame, and returns that controller. */
    static AnimationController<?> render(ItemStack stack, String controller) {
        // A one-slot array lets the lambda below hand the extensions object out, since a lambda
        // cannot assign a local variable.
        IClientItemExtensions[] ext = new IClientItemExtensions[1];
        stack.m_41720_().initializeClient(e -> ext[0] = e);
        // Rendering is what advances the GeckoLib controllers, so each call to render() stands for
        // one drawn frame before the controller is read.
        ext[0].getCustomRenderer().m_108829_(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), new MultiBufferSource.StandIn(), 0xF000F0, 0);
        GeoItem item = (GeoItem) stack.m_41720_();
        // The controller is looked up by name in the animation manager kept for this stack's
        // GeckoLib id.
        return item.getAnimatableInstanceCache().getManagerForId(GeoItem.getId(stack)).getAnimationControllers().get(controller);
    }

    static String playing(AnimationController<?> c) {
        // Reports the name of the first animation stage while the controller is playing, or "none"
        // when it is idle, so tests can compare plain strings.
        return c.isPlaying() ? c.getCurrentRawAnimation().getAnimationStages().get(0).animationName() : "none";
    }

    static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p, double r) {
        // Searches a box grown by r on every side around the player's block position and accepts
        // every entity of the given class inside it.
        return Play.level().m_6443_(type, new AABB(p.m_20183_()).m_82400_(r), e -> true);
    }

    static List<ItemEntity> dropped(Item item, ServerPlayer p) {
        // Uses a 2-block radius and keeps only item entities whose stack holds the given item,
        // such as spent casings or unloaded shells.
        return Play.level().m_6443_(ItemEntity.class, new AABB(p.m_20183_()).m_82400_(2), e -> e.m_32055_().m_41720_() == item);
    }

    @Test
    void eachShellTypeFiresItsOwnProjectiles() {
        // Each row holds a shell code, the projectile class it fires, how many projectiles one
        // shot spawns, and the expected values of m_36789_ and m_36796_ on the first of them; for
        // example "BU" must spawn 10 TinyprojectileEntity with 0.075 and 0.
        Object[][] cases = {{"BU", TinyprojectileEntity.class, 10, 0.075, 0}, {"FC", APMediumBulletEntity.class, 6, 3.0, 2},
                {"BA", ExtraLargeBulletFireEntity.class, 1, 9.0, 6}};
        // x moves 10 blocks per case, so the 3-block search in each case only finds that case's
        // shot.
        int x = 16010;
        for (Object[] c : cases) {
            ServerPlayer p = standWith(gun(2, (String) c[0]), x, 16000);
            @SuppressWarnings("unchecked") Class<? extends AbstractArrow> type = (Class<? extends AbstractArrow>) c[1];
            p.standInUseItem(InteractionHand.MAIN_HAND);
            List<? extends AbstractArrow> shot = near(type, p, 3);
            assertEquals(c[2], shot.size(), (String) c[0]);
            assertEquals((double) c[3], shot.get(0).m_36789_(), 1e-9);
            assertEquals(((Integer) c[4]).byteValue(), shot.get(0).m_36796_());
            // Each gun starts with 2 shells, so a single shot must leave exactly 1.0.
            assertEquals(1.0, p.m_21205_().m_41783_().m_128459_(Ks23AnimatedItem.NBT_AMMO));
            x += 10;
        }
        // The kick reaches the shooter's client: the view rises 10 degrees.
        assertEquals(-10.0F, Minecraft.m_91087_().f_91074_.m_146909_(), 1e-4);
    }

    @Test
    void aZvezdaShellFlashesAPlayerInFrontOfTheShooterByDistance() {
        // The client player stands 6 blocks south of where the shooter is placed, with empty
        // hands, in the shooter's line of sight.
        standWith(ItemStack.f_41583_, 16100, 16106);
        // A second server player fires, so that the client player is the one whose flash timer is
        // read.
        ServerPlayer shooter = new ServerPlayer(Play.player().f_8924_, Play.level(), "Shooter");
        shooter.m_6034_(16100.5, 64, 16100.5);
        Play.level().m_7967_(shooter);
        shooter.m_21008_(InteractionHand.MAIN_HAND, gun(1, "ZD"));
        shooter.standInUseItem(InteractionHand.MAIN_HAND);
        // 6 blocks away: 400 ticks at 1 block fading to 120 at 12, so 400 - 280 * 5/11.
        assertEquals(272, FlashbangClientHandler.getFlashDuration());
        // Firing the only Zvezda shell resets the gun's type to "NULL".
        assertEquals("NULL", shooter.m_21205_().m_41783_().m_128461_(Ks23AnimatedItem.NBT_TYPE));
        // The shooter is turned 180 degrees to face away from the client player before the second
        // shot.
        shooter.m_146922_(180);
        Play.tick(10);
        shooter.m_21008_(InteractionHand.MAIN_HAND, gun(1, "ZD"));
        shooter.standInUseItem(InteractionHand.MAIN_HAND);
        // After the turn and 10 ticks, the reading is 262, ten below the first shot's 272.
        assertEquals(262, FlashbangClientHandler.getFlashDuration());
        // The extra shooter is removed so it does not linger in later tests.
        shooter.m_146870_();
        // The flash mutes sounds for 1.5 times as long; let it run out before other tests.
        Play.tick(400);
        assertEquals(0, FlashbangClientHandler.getMuteDuration());
    }

    @Test
    void aFiredShellMustBeRackedBySwingingWhichEjectsTheCasing() {
        ServerPlayer p = standWith(gun(2, "BU"), 16200, 16000);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        Play.tick(6);
        // The 200-block radius still counts pellets that have flown off in the six ticks since the
        // shot.
        int pellets = near(TinyprojectileEntity.class, p, 200).size();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // A second use before racking fires nothing, so the pellet count is unchanged.
        assertEquals(pellets, near(TinyprojectileEntity.class, p, 200).size());
        // This is the stack's own tag object, so it shows later changes without being fetched
        // again.
        CompoundTag tag = p.m_21205_().m_41783_();
        assertEquals(1.0, tag.m_128459_(Ks23AnimatedItem.NBT_AMMO));
        // A shell in the off hand keeps the gun from racking.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FOUR_GAUGE_BUCKSHOT.get()));
        assertTrue(p.standInSwing(InteractionHand.MAIN_HAND));
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // With the off hand cleared, the same swing now returns false, and the rack goes ahead.
        assertFalse(p.standInSwing(InteractionHand.MAIN_HAND));
        Play.tick(21);
        // After 21 ticks the "action" flag is clear and one empty casing has been dropped near the
        // player.
        assertFalse(tag.m_128471_("action"));
        assertEquals(1, dropped(ModItems.FOUR_GAUGE_EMPTY.get(), p).size());
        p.standInUseItem(InteractionHand.MAIN_HAND);
        // The racked shell fires, taking the ammo from 1.0 to 0.0.
        assertEquals(0.0, tag.m_128459_(Ks23AnimatedItem.NBT_AMMO));
    }

    @Test
    void theReloadKeyLoadsOneShellFromTheOffHandAndUnloadsWithItEmpty() {
        // The gun starts empty with a blank type, and the off hand holds 2 buckshot shells.
        ServerPlayer p = standWith(gun(0, ""), 16300, 16000);
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FOUR_GAUGE_BUCKSHOT.get(), 2));
        press(ClientKeyEvents.RELOAD_KEY);
        Play.tick(16);
        CompoundTag tag = p.m_21205_().m_41783_();
        assertEquals(1.0, tag.m_128459_(Ks23AnimatedItem.NBT_AMMO));
        assertEquals("BU", tag.m_128461_(Ks23AnimatedItem.NBT_TYPE));
        // One press loads one shell: ammo 1.0, type "BU", and the off-hand stack drops from 2 to
        // 1.
        assertEquals(1, p.m_21206_().m_41613_());
        // Another type does not mix with the loaded buckshot.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FOUR_GAUGE_SLUG.get()));
        press(ClientKeyEvents.RELOAD_KEY);
        Play.tick(16);
        // The slug press changes nothing: ammo stays 1.0 and the single slug is still in the off
        // hand.
        assertEquals(1.0, tag.m_128459_(Ks23AnimatedItem.NBT_AMMO));
        assertEquals(1, p.m_21206_().m_41613_());
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        press(ClientKeyEvents.RELOAD_KEY);
        Play.tick(21);
        // With the off hand empty, the press unloads instead: ammo 0.0, type "NULL", and the shell
        // lands as one dropped buckshot item.
        assertEquals(0.0, tag.m_128459_(Ks23AnimatedItem.NBT_AMMO));
        assertEquals("NULL", tag.m_128461_(Ks23AnimatedItem.NBT_TYPE));
        assertEquals(1, dropped(ModItems.FOUR_GAUGE_BUCKSHOT.get(), p).size());
    }

    @Test
    void theAimKeyNarrowsTheViewAndTheGunDrawsItsCornerCrosshair() {
        standWith(gun(0, ""), 16400, 16000);
        var draws = StandInLauncher.lastHud().standInDraws();
        // Corner box around the centre of the 427x240 HUD: top-left stroke from (206,113) to (209,114).
        assertTrue(draws.stream().anyMatch(d -> d.kind().equals("fill") && d.x1() == 206 && d.y1() == 113 && d.x2() == 209 && d.y2() == 114));
        // 70 is the starting field of view, and aiming gives 52.5, which is 70 times 0.75.
        assertEquals(70.0, Minecraft.m_91087_().f_91063_.standInFov(), 1e-9);
        press(ClientKeyEvents.AIM_TOGGLE_KEY);
        assertEquals(52.5, Minecraft.m_91087_().f_91063_.standInFov(), 1e-9);
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        Play.tick(1);
        // Switching to third person restores 70 and removes the corner crosshair stroke from the
        // HUD.
        assertEquals(70.0, Minecraft.m_91087_().f_91063_.standInFov(), 1e-9);
        assertTrue(StandInLauncher.lastHud().standInDraws().stream().noneMatch(d -> d.x1() == 206 && d.y1() == 113));
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        press(ClientKeyEvents.AIM_TOGGLE_KEY);
        // The press made after returning to first person leaves the view at 70.
        assertEquals(70.0, Minecraft.m_91087_().f_91063_.standInFov(), 1e-9);
    }

    @Test
    void theClientPlaysTheOneShotAnimationsTheServerSendsThenIdles() {
        ServerPlayer p = standWith(gun(2, "BU"), 16500, 16000);
        ItemStack stack = p.m_21205_();
        // Before firing, the idle controller plays "idle".
        assertEquals("idle", playing(render(stack, "idleController")));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals("fire", playing(render(stack, "procedureController")));
        // While "fire" plays on the procedure controller, the idle controller stops, so the two
        // never play at once.
        assertEquals("none", playing(render(stack, "idleController")));
        Play.tick(6);
        assertEquals("none", playing(render(stack, "procedureController")));
        // Six ticks after the shot the one-shot animation has ended and "idle" resumes.
        assertEquals("idle", playing(render(stack, "idleController")));
        // Unloading plays the rack animation.
        press(ClientKeyEvents.RELOAD_KEY);
        AnimationController<?> one = render(stack, "procedureController");
        assertEquals("rack", playing(one));
        Play.tick(21);
        // After the 21-tick rack, the idle animation is back.
        assertEquals("idle", playing(render(stack, "idleController")));
    }
}
