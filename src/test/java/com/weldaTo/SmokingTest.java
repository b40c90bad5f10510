/*
 * Exercises the smoking items on server players in a shared level. Lighter in the main hand and
 * cigarettes in the off hand start SMOKING, wear both items by one, set a light block above the
 * head and add a cigarette texture to the player's render. Repeated use addicts and then kills the
 * player. A smoking player can light another player's cigarettes, and an oil bucket refills a worn
 * lighter. Each test works at its own x and clears hands or removes its players at the end, so
 * later tests start clean.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInHost;
import org.junit.jupiter.api.Test;

class SmokingTest {
    /**
     * Builds a named player at (x, 64, 5550.5) and adds it to the level, so several smokers each
     * get their own spot apart from the main player.
     */
    private static ServerPlayer smoker(String name, double x) {
        ServerPlayer s = new ServerPlayer(StandInHost.server(), Play.level(), name);
        s.m_6034_(x, 64, 5550.5);
        Play.level().m_7967_(s);
        return s;
    }

    /**
     * Sets both items on every call, so the helper can be repeated. The result is whatever using
     * the lighter returns.
     */
    private static InteractionResult lightUp(ServerPlayer p) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LIGHTER.get()));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.CIGARETTES.get()));
        return p.standInUseItem(InteractionHand.MAIN_HAND);
    }

    /**
     * Resolves the advancement by its wariumtactics id through the player's server and reports
     * whether the player's progress on it is done.
     */
    private static boolean done(ServerPlayer p, String advancement) {
        return p.m_8960_().standInProgress(p.f_8924_.m_129889_().m_136041_(new ResourceLocation("wariumtactics", advancement))).standInDone();
    }

    @Test
    void lighterAndCigarettesGiveSmokingWearBothDownLightTheHeadAndDrawTheCigarette() {
        ServerPlayer p = Play.holding(ItemStack.f_41583_, new BlockPos(5500, 64, 5500));
        assertEquals(InteractionResult.SUCCESS, lightUp(p));
        assertTrue(p.m_21023_(ModMobEffects.SMOKING.get()));
        assertEquals(1, p.m_21205_().m_41773_());
        assertEquals(1, p.m_21206_().m_41773_());
        Play.tick(1);
        // The light block is checked one above the player's y 64, at y 65, and only after a tick
        // has passed.
        assertTrue(Play.level().m_8055_(new BlockPos(5500, 65, 5500)).m_60713_(ModBlocks.SMOKING_LIGHT.get()));

        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.StandIn buffers = new MultiBufferSource.StandIn();
        mc.m_91290_().m_114382_(mc.f_91074_).m_7392_(mc.f_91074_, 0, 0, new PoseStack(), buffers, 0xF000F0);
        assertTrue(buffers.types.contains(RenderType.m_110458_(new ResourceLocation("wariumtactics", "textures/entity/cig.png"))));

        p.m_21195_(ModMobEffects.SMOKING.get());
        Play.tick(1);
        assertTrue(Play.level().m_8055_(new BlockPos(5500, 65, 5500)).m_60795_());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @Test
    void theNinthCigaretteAddictsAndTheEightiethKillsWithTheChainsmokerAdvancement() {
        ServerPlayer s = smoker("Chainsmoker", 5520.5);
        for (int i = 1; i <= 79; i++) {
            lightUp(s);
            // Addiction begins with the ninth use and stays: for i from 1 to 8 the effect is
            // absent, and from 9 to 79 it is present.
            assertEquals(i >= 9, s.m_21023_(ModMobEffects.NICOTINE_ADDICT.get()));
        }
        assertFalse(s.m_21224_());
        assertFalse(done(s, "chainsmoker"));
        // The eightieth use kills the player, grants chainsmoker and sends the death message that
        // the main player receives.
        lightUp(s);
        assertTrue(s.m_21224_());
        assertTrue(done(s, "chainsmoker"));
        assertTrue(Play.player().standInMessages.stream().anyMatch(m -> m.getString().equals("Chainsmoker died of lung cancer")));
    }

    @Test
    void aSmokerLightsAnotherPlayersCigarettesForButtsToButts() {
        ServerPlayer a = smoker("Lighter", 5540.5), b = smoker("Bummer", 5542.5);
        b.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.CIGARETTES.get()));
        // Before a is lit, interacting with b passes and leaves b without SMOKING, so lighting
        // another player needs a smoking player.
        assertEquals(InteractionResult.PASS, a.standInInteractOn(b, InteractionHand.MAIN_HAND));
        assertFalse(b.m_21023_(ModMobEffects.SMOKING.get()));

        lightUp(a);
        // Once a smokes, the same interaction succeeds, lights b, wears b's off-hand cigarettes by
        // one and grants butts_to_butts to a.
        assertEquals(InteractionResult.SUCCESS, a.standInInteractOn(b, InteractionHand.MAIN_HAND));
        assertTrue(b.m_21023_(ModMobEffects.SMOKING.get()));
        assertEquals(1, b.m_21206_().m_41773_());
        assertTrue(done(a, "butts_to_butts"));
        a.m_146870_();
        b.m_146870_();
    }

    @Test
    void anOilBucketInTheOffHandRefillsAWornLighter() {
        ServerPlayer p = Play.holding(new ItemStack(ModItems.LIGHTER.get()), new BlockPos(5560, 64, 5500));
        // The lighter starts worn by 50. Using it with the oil bucket in the off hand brings the
        // wear back to 0 and leaves Items.f_42446_ in the off hand.
        p.m_21205_().m_41721_(50);
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "oil_bucket"))));
        assertEquals(InteractionResult.SUCCESS, p.standInUseItem(InteractionHand.MAIN_HAND));
        assertEquals(0, p.m_21205_().m_41773_());
        assertEquals(Items.f_42446_, p.m_21206_().m_41720_());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }
}
