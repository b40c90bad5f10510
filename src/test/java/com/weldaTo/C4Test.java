/*
 * Tests C4 arming, attachment and detonation through a few shared helpers. Each test starts its
 * player with fresh, which clears any of that player's charges. Charges are then armed by holding
 * use on a block face or on an entity for 80 ticks. The checks cover the charge block and its
 * block entity, the HUD lines, the detonator's 50-block range, the four-charge cap, chest armour
 * blocking attachment, and the death message and advancement for a kill.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.AttachedC4VisualEntity;
import com.weldaTo.compat.C4Block;
import com.weldaTo.compat.C4BlockEntity;
import com.weldaTo.compat.C4Content;
import com.weldaTo.compat.C4Tracker;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInHost;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

class C4Test {
    /**
     * The 1.95 given here reappears in the attached marker's expected height, 66 + 1.95 * 0.66.
     */
    static final EntityType<Zombie> ZOMBIE = EntityType.Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");

    static Item detonator() { return ForgeRegistries.ITEMS.getValue(C4Content.C4_DETONATOR_ID); }

    /** The player stands at pos holding stack, with none of its charges left and no use going on. */
    static ServerPlayer fresh(ItemStack stack, BlockPos pos) {
        ServerPlayer p = Play.holding(stack, pos);
        p.m_21153_(20.0F);
        // Destroying the player's charges and ticking twice makes each test start from zero active
        // charges, whatever an earlier test left.
        C4Tracker.destroyAll(Play.level(), p.m_20148_());
        Play.tick(2);
        return p;
    }

    static BlockPos stone(BlockPos pos) { Play.level().m_46597_(pos, Blocks.f_50069_.m_49966_()); return pos; }

    /** Holds use on the top face of support until the charge is armed (or the arming is cut short). */
    static void armOn(ServerPlayer p, BlockPos support, int ticks) {
        // The hit names support with Direction.UP, its top face. Use is then held for ticks, so
        // fewer than 80 leaves arming unfinished.
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(support).m_82520_(0, 0.5, 0), Direction.UP, support, false));
        Play.tick(ticks);
    }

    static boolean hud(String text) { return StandInLauncher.lastHud().standInTexts().contains(text); }

    static boolean isC4(BlockPos pos) { return Play.level().m_8055_(pos).m_60713_(C4Content.c4Block()); }

    static ServerPlayer otherPlayer(String name, double x, double y, double z) {
        ServerPlayer o = new ServerPlayer(StandInHost.server(), Play.level(), name);
        o.m_6034_(x, y, z);
        Play.level().m_7967_(o);
        return o;
    }

    @Test
    void holdingUseOnABlockArmsForEightyTicksThenTheChargeStandsOnThatFace() {
        BlockPos support = stone(new BlockPos(6000, 64, 6000));
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item(), 2), support.m_7918_(0, 1, 2));
        long start = Play.level().m_46467_();
        // At 16 ticks the HUD shows Arming... and there is no charge yet. Sixty-four more ticks
        // make 80, when the charge appears facing up, owned by p and stamped start + 80.
        armOn(p, support, 16);
        assertTrue(hud("Arming..."));
        assertFalse(isC4(support.m_7494_()));
        Play.tick(64);
        assertTrue(isC4(support.m_7494_()));
        assertEquals(Direction.UP, Play.level().m_8055_(support.m_7494_()).m_61143_(C4Block.FACING));
        C4BlockEntity be = (C4BlockEntity) Play.level().m_7702_(support.m_7494_());
        assertEquals(p.m_20148_(), be.getOwner());
        assertEquals(start + 80, be.getPlacedGameTime());
        assertEquals(1, p.m_21205_().m_41613_());
        assertFalse(StandInLauncher.lastHud().standInTexts().stream().anyMatch(t -> t.startsWith("Arming")));
        assertTrue(hud("1/4 C4 active"));

        // Removing the support takes the charge with it after one tick, and the count drops to
        // 0/4.
        Play.level().m_7471_(support, false);
        Play.tick(1);
        assertFalse(isC4(support.m_7494_()));
        assertTrue(hud("0/4 C4 active"));
    }

    @Test
    void movingOrLosingTheSupportCancelsArming() {
        BlockPos support = stone(new BlockPos(6010, 64, 6000));
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item(), 2), support.m_7918_(0, 1, 2));
        armOn(p, support, 10);
        // Moving half a block during arming cancels it, and 80 more ticks still produce no charge.
        p.m_6034_(p.m_20185_() + 0.5, p.m_20186_(), p.m_20189_());
        Play.tick(80);
        assertFalse(isC4(support.m_7494_()));
        assertFalse(StandInLauncher.lastHud().standInTexts().stream().anyMatch(t -> t.startsWith("Arming")));

        armOn(p, support, 10);
        // Breaking the support also cancels arming, and neither cancelled attempt uses a charge,
        // so the stack still holds 2.
        Play.level().m_7471_(support, false);
        Play.tick(80);
        assertFalse(isC4(support.m_7494_()));
        assertEquals(2, p.m_21205_().m_41613_());
    }

    @Test
    void c4UsedOnAZombieAttachesAChargeWhoseMarkerFollowsIt() {
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item()), new BlockPos(6020, 65, 6000));
        Zombie z = new Zombie(ZOMBIE, Play.level());
        z.m_6034_(6020.5, 65, 6002.5);
        Play.level().m_7967_(z);
        p.standInInteractOn(z, InteractionHand.MAIN_HAND);
        // The single C4 is used up. The zombie's WT_AttachedC4 list holds one compound (tag type
        // 10) with ChargeId and VisualId, and VisualId leads to the marker entity.
        Play.tick(80);
        assertTrue(p.m_21205_().m_41619_());
        var charges = z.getPersistentData().m_128437_("WT_AttachedC4", 10);
        assertEquals(1, charges.size());
        var marker = (AttachedC4VisualEntity) Play.level().m_8791_(charges.m_128728_(0).m_128342_("VisualId"));
        assertTrue(marker.represents(charges.m_128728_(0).m_128342_("ChargeId")));

        z.m_6034_(6024.5, 66, 6004.5);
        Play.tick(1);
        // After the zombie moves, the marker sits at 66 + 1.287, about 67.287, and within 0.5 of
        // the zombie's x and z.
        assertEquals(66 + 1.95 * 0.66, marker.m_20186_(), 1e-5);
        assertTrue(marker.m_20182_().m_82557_(new Vec3(6024.5, marker.m_20186_(), 6004.5)) < 0.5 * 0.5);
        z.m_146870_();
    }

    @Test
    void aPlayerWearingAChestpieceCannotTakeACharge() {
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item()), new BlockPos(6030, 65, 6000));
        ServerPlayer armored = otherPlayer("Armored", 6030.5, 65, 6002.5);
        // A C4 item in the chest slot is enough to count as a chestpiece. The interaction fails
        // and the charge stays in hand.
        armored.standInSetItemSlot(EquipmentSlot.CHEST, new ItemStack(C4Content.c4Item()));
        assertEquals(InteractionResult.FAIL, p.standInInteractOn(armored, InteractionHand.MAIN_HAND));
        Play.tick(80);
        assertFalse(armored.getPersistentData().m_128441_("WT_AttachedC4"));
        assertEquals(1, p.m_21205_().m_41613_());
        armored.m_146870_();
    }

    @Test
    void theDetonatorBlowsTheOwnersChargesWithinFiftyBlocksAndLeavesTheRest() {
        BlockPos near = stone(new BlockPos(6100, 64, 6000)), far = stone(new BlockPos(6100, 64, 6080)), others = stone(new BlockPos(6100, 64, 6040));
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item(), 2), near.m_7918_(0, 1, 2));
        // p arms a charge at near, then moves and arms one at far. A third charge at others
        // belongs to a random owner.
        armOn(p, near, 80);
        Play.holding(p.m_21205_(), far.m_7918_(0, 1, 2));
        armOn(p, far, 80);
        Play.level().m_46597_(others.m_7494_(), C4Content.c4Block().m_49966_());
        ((C4BlockEntity) Play.level().m_7702_(others.m_7494_())).initialize(UUID.randomUUID(), Play.level().m_46467_());

        // The detonator is used from z 6020. near (z 6000) and others (z 6040) are 20 away, while
        // far (z 6080) is 60 away, so only near is both in range and owned by p.
        Play.holding(new ItemStack(detonator()), new BlockPos(6100, 65, 6020));
        p.standInMessages.clear();
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertFalse(isC4(near.m_7494_()));
        assertTrue(Play.level().m_46859_(near));
        assertTrue(isC4(far.m_7494_()));
        assertTrue(isC4(others.m_7494_()));
        assertTrue(p.standInMessages.isEmpty());
        Play.tick(10);
        List<Component> tooltip = new ArrayList<>();
        // The tooltip counts 1/4, because the far charge is still tracked.
        detonator().m_7373_(p.m_21205_(), Play.level(), tooltip, new TooltipFlag() { });
        assertEquals("1/4 C4 active", tooltip.get(0).getString());

        // With only the 60-block-away charge left, use fails with the range message. Once
        // destroyAll removes it, the reply becomes the no-C4 message.
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals("Out of detonation range!", p.standInMessages.get(0).getString());
        assertTrue(isC4(far.m_7494_()));
        C4Tracker.destroyAll(Play.level(), p.m_20148_());
        Play.tick(10);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals("You have not placed any C4.", p.standInMessages.get(1).getString());
    }

    @Test
    void aFifthChargeRemovesTheOwnersOldest() {
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item(), 5), new BlockPos(6200, 65, 6002));
        BlockPos[] supports = new BlockPos[5];
        // Supports are 3 blocks apart. Arming the fifth charge removes the first, so the count
        // stays at 4/4.
        for (int i = 0; i < 5; i++) {
            supports[i] = stone(new BlockPos(6200 + 3 * i, 64, 6000));
            Play.holding(p.m_21205_(), supports[i].m_7918_(0, 1, 2));
            armOn(p, supports[i], 80);
        }
        assertFalse(isC4(supports[0].m_7494_()));
        for (int i = 1; i < 5; i++) assertTrue(isC4(supports[i].m_7494_()));
        assertTrue(hud("4/4 C4 active"));
    }

    @Test
    void aPlayerKilledByAnAttachedChargeGetsTheC4DeathMessageAndTheSurpriseAdvancementAndLosesItsOwnCharges() {
        ServerPlayer p = fresh(new ItemStack(C4Content.c4Item()), new BlockPos(6300, 65, 6000));
        // The victim owns a charge placed 30 blocks away, so its loss on death can be checked.
        ServerPlayer victim = otherPlayer("Victim", 6300.5, 65, 6002.5);
        BlockPos own = stone(new BlockPos(6300, 64, 6030)).m_7494_();
        Play.level().m_46597_(own, C4Content.c4Block().m_49966_());
        ((C4BlockEntity) Play.level().m_7702_(own)).initialize(victim.m_20148_(), Play.level().m_46467_());

        p.standInInteractOn(victim, InteractionHand.MAIN_HAND);
        Play.tick(80);
        Play.holding(new ItemStack(detonator()), new BlockPos(6300, 65, 6020));
        p.standInMessages.clear();
        // The charge attached to the victim is detonated from 17.5 blocks away. It kills the
        // victim but not p, and only the victim earns surprise.
        p.standInUseItem(InteractionHand.MAIN_HAND);

        assertTrue(victim.m_21224_());
        assertTrue(p.m_6084_());
        assertTrue(p.standInMessages.stream().anyMatch(m -> m.getString().equals("death.attack.wariumtactics.c4_bomb Victim")));
        var surprise = StandInHost.server().m_129889_().m_136041_(new ResourceLocation("wariumtactics", "surprise"));
        assertTrue(victim.m_8960_().standInProgress(surprise).standInDone());
        assertFalse(p.m_8960_().standInProgress(surprise).standInDone());
        // The victim's own charge is removed too, leaving the spot empty.
        assertFalse(isC4(own));
        assertTrue(Play.level().m_46859_(own));
    }
}
