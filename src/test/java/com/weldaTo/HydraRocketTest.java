/*
 * Flies Hydra rockets fired from a pod built with HydraRocketPodTest's helpers and checks what
 * happens on impact: the HE rocket speeds up and blasts earth-like blocks, while the white
 * phosphorus rocket sets nearby zombies burning by distance, leaves a cloud entity and a
 * smoke-screen particle, and bursts on a zombie in its path. The renderer is checked for an
 * existing texture and for turning the model's -Z nose along the velocity. Further tests check
 * that phosphorus particles and flamethrower embers also mark the WP burn, and that fire hurts two
 * more while a WP burn count is set.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.particle.HydraWpSmokeScreenParticle;
import com.weldaTo.client.render.HydraRocketProjectileRenderer;
import com.weldaTo.compat.HydraRocketContent;
import com.weldaTo.compat.HydraRocketPodBlockEntity;
import com.weldaTo.compat.HydraRocketProjectileEntity;
import com.weldaTo.compat.HydraWhitePhosphorusCloudEntity;
import com.weldaTo.compat.HydraWhitePhosphorusPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.mcreator.crustychunks.entity.FlameThrowerEmberEntity;
import net.mcreator.crustychunks.entity.PhosphorusParticleEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class HydraRocketTest {
    /** Earth-like: a small blast breaks it. */
    static final Block EARTH = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 0.5F));
    /**
     * A zombie entity type built in the test rather than read from a registry, so zombies can be
     * made by direct construction.
     */
    static final EntityType<Zombie> ZOMBIE = EntityType.Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");

    static Zombie zombie(double x, double y, double z) {
        Zombie zombie = new Zombie(ZOMBIE, Play.level());
        zombie.m_6034_(x, y, z);
        Play.level().m_7967_(zombie);
        return zombie;
    }

    /**
     * Reads the count HydraWhitePhosphorusPayload keeps in the entity's persistent data under
     * WP_BURN_TICKS_TAG.
     */
    static int wpBurn(Zombie z) { return z.getPersistentData().m_128451_(HydraWhitePhosphorusPayload.WP_BURN_TICKS_TAG); }

    /** A pod at pos facing north with one rocket of that item, and an earth wall 30 blocks ahead of it; fires it. */
    static void fireAtWall(BlockPos pos, ItemStack rocket) {
        // A chambered pod with no ammo, so the one rocket loaded next is the only one fired.
        HydraRocketPodBlockEntity pod = HydraRocketPodTest.pod(pos, true, 0);
        HydraRocketPodTest.use(rocket, pos);
        // The wall is 7 blocks wide (x -3 to 3) and 4 tall (y -1 to 2), 28 blocks in all, centred
        // on the flight line.
        for (int x = -3; x <= 3; x++) for (int y = -1; y <= 2; y++) Play.level().m_46597_(pos.m_7918_(x, y, -30), EARTH.m_49966_());
        Play.level().m_46597_(pos.m_122029_(), Play.SIGNAL.m_49966_());
        // Zero ammo proves the single rocket left the pod on the signal.
        assertEquals(0, pod.getAmmoCount());
    }

    @Test
    void theHeRocketSpeedsUpUnderThrustAndExplodesOnTheWall() {
        BlockPos pos = new BlockPos(10100, 64, 10200);
        fireAtWall(pos, new ItemStack(HydraRocketContent.HYDRA_ROCKET.get()));
        HydraRocketProjectileEntity rocket = HydraRocketPodTest.rockets(pos).get(0);
        Play.tick(1);
        // One tick after launch the speed already exceeds LAUNCH_SPEED, which shows thrust is
        // applied.
        assertTrue(rocket.m_20184_().m_82553_() > HydraRocketProjectileEntity.LAUNCH_SPEED);
        var renderer = assertInstanceOf(HydraRocketProjectileRenderer.class, Minecraft.m_91087_().m_91290_().m_114382_(rocket));
        MultiBufferSource.StandIn buffers = new MultiBufferSource.StandIn();
        renderer.m_7392_(rocket, 0.0F, 0.0F, new PoseStack(), buffers, 0);
        // The texture path of the first render type drawn must resolve to a resource under
        // assets/wariumtactics on the classpath.
        assertNotNull(getClass().getClassLoader().getResource("assets/wariumtactics/" + buffers.types.get(0).standInTexture().m_135815_()));
        // Eight more ticks bring the rocket to the wall: it is removed and the wall's centre block
        // is air.
        Play.tick(8);
        assertTrue(rocket.m_213877_());
        assertTrue(Play.level().m_8055_(pos.m_7918_(0, 0, -30)).m_60795_());
    }

    @Test
    void theHeRocketExplodesOnTheZombieItHits() {
        BlockPos pos = new BlockPos(10100, 64, 10400);
        // An earth block one below the flight line and eight blocks out, which only a blast at the
        // zombie would break.
        Play.level().m_46597_(pos.m_7918_(0, -1, -8), EARTH.m_49966_());
        // The zombie stands 9.5 blocks ahead on the flight line, well short of the wall.
        zombie(10100.5, 64, 10390.5);
        fireAtWall(pos, new ItemStack(HydraRocketContent.HYDRA_ROCKET.get()));
        Play.tick(3);
        assertTrue(HydraRocketPodTest.rockets(pos).isEmpty());
        assertTrue(Play.level().m_8055_(pos.m_7918_(0, -1, -8)).m_60795_());
        // The wall at -30 is left whole, so the rocket burst on the zombie and flew no further.
        assertFalse(Play.level().m_8055_(pos.m_7918_(0, 0, -30)).m_60795_());
    }

    @Test
    void theRocketIsDrawnNoseFirstAlongItsFlight() {
        // A diagonal direction, so all three axes are tested at once.
        HydraRocketProjectileEntity rocket = HydraRocketProjectileEntity.shootFromPod(Play.level(), new Vec3(10700.5, 80, 10400.5), new Vec3(1, 1, -2));
        // The nose (-Z) as the renderer turns it, read when it pops its own pose.
        Vector3f[] nose = new Vector3f[1];
        // Records the nose direction when the pose at depth 2 is popped, as the transform of
        // (0,0,-1) minus that of the origin, which removes the translation.
        PoseStack pose = new PoseStack() {
            @Override public void m_85849_() {
                if (standInDepth() == 2) nose[0] = standInApply(0, 0, -1).sub(standInApply(0, 0, 0));
                super.m_85849_();
            }
        };
        Minecraft.m_91087_().m_91290_().m_114382_(rocket).m_7392_(rocket, 0.0F, 1.0F, pose, new MultiBufferSource.StandIn(), 0);
        Vec3 flight = rocket.m_20184_().m_82541_();
        // The nose must match the normalised velocity within 1e-4, so the renderer's turn both
        // points -Z along flight and keeps unit length.
        assertEquals(0.0, nose[0].distance((float) flight.f_82479_, (float) flight.f_82480_, (float) flight.f_82481_), 1e-4);
        rocket.m_146870_();
    }

    @Test
    void theWpRocketBurnsWhatIsNearAndLeavesABurningCloudForTwoHundredTicks() {
        BlockPos pos = new BlockPos(10400, 64, 10200);
        // The three zombies stand 2.5, 5.5 and 8.5 blocks east of the flight line, 1.5 blocks in
        // front of the wall, so each falls in a different band from the burst.
        Zombie near = zombie(10402.5, 64, 10171.5);
        Zombie inCloud = zombie(10405.5, 64, 10171.5);
        Zombie outside = zombie(10408.5, 64, 10171.5);
        // Particles are cleared so the check below sees only this shot's.
        Play.level().standInParticles.clear();
        fireAtWall(pos, new ItemStack(HydraRocketContent.HYDRA_WP_ROCKET.get()));
        Play.tick(8);
        List<HydraWhitePhosphorusCloudEntity> clouds = Play.level().m_45976_(HydraWhitePhosphorusCloudEntity.class, new AABB(pos).m_82400_(40));
        assertEquals(1, clouds.size());
        // Near gets a burn above 80, the middle one a burn from 1 to 80, and the farthest is not
        // alight.
        assertTrue(wpBurn(near) > 80 && near.m_6060_());
        assertTrue(wpBurn(inCloud) > 0 && wpBurn(inCloud) <= 80 && inCloud.m_6060_());
        assertFalse(outside.m_6060_());
        assertTrue(Play.level().standInParticles.contains("wariumtactics:hydra_wp_smoke_screen 42"));
        // The cloud is still there 185 ticks after it is first seen and gone 15 ticks later, 200
        // ticks in all.
        Play.tick(185);
        assertFalse(clouds.get(0).m_213877_());
        Play.tick(15);
        assertTrue(clouds.get(0).m_213877_());

        // Builds the smoke particle through its registered provider to check its sprite and
        // lifetime.
        TextureSheetParticle smoke = (TextureSheetParticle) RegisterParticleProvidersEvent.standInProvider(HydraRocketContent.HYDRA_WP_SMOKE_SCREEN.get())
                .m_6966_(HydraRocketContent.HYDRA_WP_SMOKE_SCREEN.get(), Minecraft.m_91087_().f_91073_, 10400, 64, 10171, 0, 0.2, 0);
        assertEquals("wariumtactics:hydra_wp_smoke_screen", smoke.standInSprite().toString());
        // It stays alive for exactly FIXED_LIFETIME_TICKS ticks and dies on the next one.
        for (int i = 0; i < HydraWpSmokeScreenParticle.FIXED_LIFETIME_TICKS; i++) smoke.m_5989_();
        assertTrue(smoke.standInAlive());
        smoke.m_5989_();
        assertFalse(smoke.standInAlive());
    }

    @Test
    void theWpRocketBurstsOnTheZombieItHits() {
        BlockPos pos = new BlockPos(10400, 64, 10400);
        // The zombie stands 9.5 blocks ahead, so the cloud is looked for within three blocks of
        // the point ten blocks out.
        zombie(10400.5, 64, 10390.5);
        fireAtWall(pos, new ItemStack(HydraRocketContent.HYDRA_WP_ROCKET.get()));
        Play.tick(3);
        assertEquals(1, Play.level().m_45976_(HydraWhitePhosphorusCloudEntity.class, new AABB(pos.m_7918_(0, 0, -10)).m_82400_(3)).size());
    }

    @Test
    void phosphorusParticlesAndFlamethrowerEmbersBurnThroughThePayload() {
        // A row of six floor blocks at y 63 for the particle to land on.
        for (int x = 10700; x < 10706; x++) Play.level().m_46597_(new BlockPos(x, 63, 10200), Blocks.f_50069_.m_49966_());
        Zombie bystander = zombie(10702.5, 64, 10200.5);
        // The particle falls at 0.5 blocks per tick from y 66 onto the first floor block; within
        // eight ticks it is gone and a single cloud lies above that block.
        PhosphorusParticleEntity particle = new PhosphorusParticleEntity(CrustyChunksModEntities.PHOSPHORUS_PARTICLE.get(), Play.level());
        particle.m_6034_(10700.5, 66, 10200.5);
        particle.m_20334_(0, -0.5, 0);
        Play.level().m_7967_(particle);
        Play.tick(8);
        assertTrue(particle.m_213877_());
        assertEquals(1, Play.level().m_45976_(HydraWhitePhosphorusCloudEntity.class, new AABB(10700, 63, 10200, 10701, 65, 10201)).size());
        // The bystander two blocks away picks up a WP burn and is set alight.
        assertTrue(wpBurn(bystander) > 0 && bystander.m_6060_());

        Zombie target = zombie(10705.5, 64, 10205.5);
        FlameThrowerEmberEntity ember = new FlameThrowerEmberEntity(CrustyChunksModEntities.FLAME_THROWER_EMBER.get(), Play.level());
        // The ember starts two blocks on the +Z side of the target and one block up, moving -Z at
        // 0.5 per tick.
        ember.m_6034_(10705.5, 65, 10207.5);
        ember.m_20334_(0, 0, -0.5);
        Play.level().m_7967_(ember);
        Play.tick(6);
        assertTrue(ember.m_213877_());
        // An ember hit gives a burn above 100.
        assertTrue(wpBurn(target) > 100);
    }

    @Test
    void fireHurtsTwoMoreWhileTheWpBurnLastsAndTheBurnCountsDown() {
        // A fire damage source built from the damage type registry.
        DamageSource onFire = new DamageSource(RegistryAccess.standIn().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268468_));
        Zombie marked = zombie(10900.5, 64, 10200.5);
        Zombie plain = zombie(10902.5, 64, 10200.5);
        HydraWhitePhosphorusPayload.markWhitePhosphorusBurn(marked, 3);
        // The same 1.0 hit leaves the marked zombie at 17 and the plain one at 19: 3 damage
        // against 1, so the mark adds 2.
        marked.m_6469_(onFire, 1.0F);
        plain.m_6469_(onFire, 1.0F);
        assertEquals(17.0F, marked.m_21223_());
        assertEquals(19.0F, plain.m_21223_());
        // Three ticks run the three-tick mark down to 0, after which a 1.0 hit takes exactly 1, 17
        // to 16.
        Play.tick(3);
        assertEquals(0, wpBurn(marked));
        marked.m_6469_(onFire, 1.0F);
        assertEquals(16.0F, marked.m_21223_());
    }
}
