/*
 * Each test builds a TV-guided ordnance, advances the game with Play.tick, and then checks the
 * client view, the spawned entity and the blocks it hit. launch builds and powers the ordnance,
 * and only then finds its single entity. only fails if a second entity of that type lies within 40
 * blocks, so each test works at its own x in the 13000s. The third test skips launch and spawns a
 * TvMissileEntity straight at two zombies.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.tvmissile.TvMissileCameraEntity;
import com.weldaTo.compat.tvmissile.TvMissileClientState;
import com.weldaTo.compat.tvmissile.TvMissileEntity;
import com.weldaTo.compat.tvmissile.TvOrdinanceBombEntity;
import com.weldaTo.compat.tvmissile.TvOrdinanceContent;
import com.weldaTo.compat.tvmissile.TvOrdinanceMissileEntity;
import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

/** x in [13000, 13999]: the TV-guided ordnance. */
class TvOrdnanceTest {
    /** An ordinance core on that face and facing with the TV nose ahead of it and Warium's rear part behind, powered from the south. */
    static void launch(BlockPos core, AttachFace face, Direction facing, String rear) {
        // dir is the axis the ordnance points along: up for a floor core, down for a ceiling core,
        // and along facing for a wall core. The nose goes one step along dir and the rear part one
        // step against it. With CEILING and NORTH, as in the bomb test, the nose is below the core
        // and the fins are above it.
        Direction dir = face == AttachFace.FLOOR ? Direction.UP : face == AttachFace.CEILING ? Direction.DOWN : facing;
        Play.level().m_46597_(core.m_121945_(dir.m_122424_()), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", rear)).m_49966_());
        Play.level().m_46597_(core.m_121945_(dir), TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61376_, face).m_61124_(BlockStateProperties.f_61374_, facing));
        Play.level().m_46597_(core, CrustyChunksModBlocks.ORDINANCE_CORE.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61376_, face).m_61124_(BlockStateProperties.f_61374_, facing));
        // For the core at (13400, 70, 0) the player stands at (13397.5, 70, 2.5), beside the
        // ordnance rather than inside its blocks.
        Play.player().m_6034_(core.m_123341_() - 2.5, core.m_123342_(), core.m_123343_() + 2.5);
        // m_122019_ is the neighbour that the launch doc calls the south. The two ticks that
        // follow give the core time to react to the signal and spawn the entity.
        Play.level().m_46597_(core.m_122019_(), Play.SIGNAL.m_49966_());
        Play.tick(2);
    }

    /**
     * Searches a box reaching 40 blocks around near for entities of exactly this class and fails
     * unless it finds a single one. A leftover entity from an earlier run in that box would
     * therefore fail the test.
     */
    static <T extends Entity> T only(Class<T> type, BlockPos near) {
        List<T> found = Play.level().m_45976_(type, new AABB(near).m_82400_(40));
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    void aTvNoseOnAPoweredCoreLaunchesAMissileWhoseCameraTheLauncherSteersUntilShiftAbortsIt() {
        Play.tick(40);
        Minecraft mc = Minecraft.m_91087_();
        BlockPos core = new BlockPos(13400, 70, 0);
        launch(core, AttachFace.WALL, Direction.EAST, "ordinance_thruster");
        TvOrdinanceMissileEntity missile = only(TvOrdinanceMissileEntity.class, core);
        // Right after launch the client must be viewing: the camera entity has replaced the
        // player, the pincushion post shader is set, and the HUD has a line starting with "FUEL ".
        assertTrue(TvMissileClientState.isViewing());
        assertInstanceOf(TvMissileCameraEntity.class, mc.m_91288_());
        assertEquals(new ResourceLocation("wariumtactics", "shaders/post/tv_missile_bits_pincushion.json"), mc.f_91063_.standInEffect());
        assertTrue(StandInLauncher.lastHud().standInTexts().stream().anyMatch(t -> t.startsWith("FUEL ")));

        Play.tick(12);   // past the straight launch hold
        // The yaw is recorded only after the hold, so the turn measured below comes from the mouse
        // alone.
        float yaw = missile.m_146908_();
        for (int i = 0; i < 10; i++) {   // the mouse keeps pushing right; the missile turns at its capped rate
            mc.mouseHandler.standInMove(60, 0);
            Play.tick(1);
        }
        // A turn of more than 5 degrees over the 10 ticks means at least half a degree a tick on
        // average.
        assertTrue(missile.m_146908_() - yaw > 5.0F);

        // The key is held for three ticks and then released. After that the view must be off, the
        // missile removed, and the camera back on the player (f_91074_).
        mc.f_91066_.f_92090_.standInPress(true);
        Play.tick(3);
        mc.f_91066_.f_92090_.standInPress(false);
        assertFalse(TvMissileClientState.isViewing());
        assertTrue(missile.m_213877_());
        assertSame(mc.f_91074_, mc.m_91288_());
    }

    @Test
    void aTvBombDroppedFromACeilingCoreExplodesWhereItHitsAndTheViewComesBack() {
        Play.tick(40);
        Minecraft mc = Minecraft.m_91087_();
        BlockPos core = new BlockPos(13500, 90, 0);
        // Lays a stone floor at y 70, 20 blocks below the core. It is 5 wide (x 13498 to 13502)
        // and runs from z −2 to 160, so the bomb lands on stone rather than open ground.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 160; dz++) Play.level().m_46597_(new BlockPos(13500 + dx, 70, dz), Blocks.f_50069_.m_49966_());
        launch(core, AttachFace.CEILING, Direction.NORTH, "ordinance_fins");
        TvOrdinanceBombEntity bomb = only(TvOrdinanceBombEntity.class, core);
        assertTrue(TvMissileClientState.isViewing());
        Vec3 last = bomb.m_20182_();
        // The position is saved before each tick, so when the loop ends last holds the bomb's
        // final position before removal. The 400-tick cap keeps a bomb that never lands from
        // hanging the test.
        for (int i = 0; i < 400 && !bomb.m_213877_(); i++) { last = bomb.m_20182_(); Play.tick(1); }
        assertTrue(bomb.m_213877_());
        // The floor's top is at y 71, so below 73 means the bomb ended within two blocks of the
        // ground, not in mid-air.
        assertTrue(last.f_82480_ < 73.0);
        assertTrue(Play.level().m_8055_(BlockPos.m_274446_(last).m_7495_()).m_60795_());   // the blast took the ground it hit
        // The view is expected to come back two ticks after the bomb is removed, not on the same
        // tick.
        Play.tick(2);
        assertFalse(TvMissileClientState.isViewing());
        assertSame(mc.f_91074_, mc.m_91288_());
    }

    @Test
    void aTvMissileFlyingIntoACreatureExplodesOnceSoABystanderSurvivesItsBlast() {
        // The target is straight ahead of the missile (same x, 7 blocks further along z). The
        // bystander is 4 blocks to the side, off the path but inside the blast.
        Zombie target = HydraRocketTest.zombie(13600.5, 70, 8.5);
        Zombie bystander = HydraRocketTest.zombie(13604.5, 70, 8.0);
        TvMissileEntity missile = ModEntities.TV_MISSILE_ENTITY.get().m_20615_(Play.level());
        missile.m_6034_(13600.5, 71.5, 1.5);
        missile.applyLook(0.0F, 0.0F);
        missile.m_20256_(new Vec3(0, 0, 0.5));
        Play.level().m_7967_(missile);
        // At 0.5 a tick the 7-block gap takes about 14 ticks, so the 40-tick cap leaves room for
        // the hit.
        for (int i = 0; i < 40 && !missile.m_213877_(); i++) Play.tick(1);
        assertTrue(missile.m_213877_());
        assertFalse(target.m_6084_());
        assertTrue(bystander.m_6084_() && bystander.m_21223_() < bystander.m_21233_());   // hurt by one blast, not two
    }
}
