/*
 * Checks the warning system's RU sound mode end to end. One use of the configure tool turns the
 * mode on, and a second block loaded from the first one's saved tag keeps it. With a ship carrying
 * the system and an enemy radar locked on, an incoming missile produces the RU ping, lock and
 * launch sounds. A second use switches back, and those sounds stop.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.aws.AwsRuSoundController;
import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class AwsRuSoundsTest {
    /**
     * Returns the text of the newest message, and throws if the player has received none.
     */
    private static String lastMessage(ServerPlayer p) { return p.standInMessages.get(p.standInMessages.size() - 1).getString(); }

    @Test
    void theConfigureToolTogglesRuModeWhichSurvivesSavingAndInItTheLockWarningPlaysTheRussianSounds() {
        BlockPos aws = new BlockPos(8700, 64, 8000);
        Radars.put(aws, "advanced_warning_system");
        ServerPlayer p = Pilot.useOn(Pilot.vw("control_shifter"), aws);
        assertEquals("Using RU sounds", lastMessage(p));

        CompoundTag saved = Play.level().m_7702_(aws).m_187480_();
        saved.m_128473_("ForgeData"); // the warning system's own save carries the mode
        // The saved tag is loaded into a second warning system at another position, in place of a
        // real reload. That block is then cleared to air so it plays no part in the sound checks.
        BlockPos reloaded = aws.m_7918_(0, 0, 40);
        Radars.put(reloaded, "advanced_warning_system");
        Play.level().m_7702_(reloaded).m_142466_(saved);
        assertTrue(AwsRuSoundController.isRuMode(Play.level(), reloaded));
        Play.level().m_46597_(reloaded, Blocks.f_50016_.m_49966_());

        // a ship carries the warning system; an enemy radar has it locked
        var ship = VSGameUtilsKt.standInAddShip(Play.level(), "aws-ru", new AABB(8695, 60, 7995, 8705, 70, 8005), Vec3.f_82478_);
        BlockPos enemy = new BlockPos(8700, 64, 8300);
        // The enemy control node has a target selected and a linked small radar with range 400,
        // which covers the 300 blocks along z to the ship.
        Radars.put(enemy, "vehicle_control_node").m_128347_("SelectedTarget", 1);
        Radars.linked(enemy.m_7918_(2, 0, 0), "small_radar", enemy).m_128347_("Range", 400);
        Entity missile = CrustyChunksModEntities.IR_MISSILE.get().m_20615_(Play.level());
        // The missile starts about 90 blocks east of the warning system, moving west toward it.
        missile.m_6034_(8790.5, 70.5, 8000.5);
        missile.m_20256_(new Vec3(-1, 0, 0));
        missile.m_20242_(true);
        Play.level().m_7967_(missile);
        // Sounds are cleared first so that only these three ticks count. Each entry is a sound id
        // followed by two numbers.
        Play.level().standInSounds.clear();
        Play.tick(3);
        assertTrue(Play.level().standInSounds.containsAll(List.of("wariumtactics:aws_ru_radar_ping 3.0 1.0",
                "wariumtactics:aws_ru_radar_lock 3.0 1.0", "wariumtactics:aws_ru_missile_launch 3.0 3.0")), Play.level().standInSounds.toString());

        Pilot.useOn(Pilot.vw("control_shifter"), aws);
        assertEquals("Using US sounds", lastMessage(p));
        Play.level().standInSounds.clear();
        Play.tick(3);
        assertFalse(Play.level().standInSounds.stream().anyMatch(s -> s.startsWith("wariumtactics:aws_ru")), Play.level().standInSounds.toString());
        BlockEntity be = Play.level().m_7702_(aws);
        assertEquals(1.0, be.getPersistentData().m_128459_("LockWarning")); // Valkyrien Warium's own warning is back

        // The missile, radar and ship are removed so they do not carry into other tests.
        missile.m_146870_();
        Play.level().m_46597_(enemy.m_7918_(2, 0, 0), Blocks.f_50016_.m_49966_());
        VSGameUtilsKt.standInRemoveShip(Play.level(), ship);
    }
}
