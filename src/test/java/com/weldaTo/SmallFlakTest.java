/*
 * Loads small flak shells into an autocannon drum that sits between a light autocannon below and a
 * rotary autocannon above. It then fires both cannons for one powered tick and counts the
 * projectiles joined in x-ranges. It expects two flak shells between 7400 and 7404, no
 * HUGE_HE_BULLET_FIRE rounds, and fourteen fragments near the stone column at x 7410.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class SmallFlakTest {
    @Test
    void flakShellsInTheDrumMakeTheLightAndRotaryAutocannonsFireFlakThatBurstsIntoFragments() {
        BlockPos lac = new BlockPos(7400, 64, 0), drum = lac.m_7494_(), rac = drum.m_7494_();
        WariumPlay.machine("light_autocannon", lac, Direction.EAST);
        WariumPlay.machine("rotary_auto_cannon", rac, Direction.EAST);
        CompoundTag data = WariumPlay.machine("autocannon_drum", drum, Direction.UP);
        // A three-high column at x 7410, y 64 to 66, gives the shells something to burst against
        // inside the 7405..7411 window counted at the end.
        for (int y = 64; y <= 66; y++) Play.level().m_46597_(new BlockPos(7410, y, 0), Blocks.f_50069_.m_49966_());
        ServerPlayer p = Play.holding(new ItemStack(ModItems.SMALL_FLAK_SHELL.get(), 10), drum.m_122019_());
        WariumPlay.click(p, drum);
        // Ten shells from the player's stack must read as 10.0 Ammo, and WT_SmallFlakDrum marks
        // the drum as holding flak.
        assertEquals(10.0, data.m_128459_("Ammo"));
        assertTrue(data.m_128471_("WT_SmallFlakDrum"));
        assertTrue(p.m_21205_().m_41619_());

        WariumPlay.power(lac.m_122019_());
        WariumPlay.power(rac.m_122019_());
        Play.tick(1);
        WariumPlay.unpower(lac.m_122019_());
        WariumPlay.unpower(rac.m_122019_());
        // Each cannon takes one round in its single powered tick, so 10 falls to 8. Unpowering
        // straight after the tick keeps either cannon from firing again.
        assertEquals(8.0, data.m_128459_("Ammo"));
        Play.tick(6);
        List<WariumPlay.Join> shells = WariumPlay.joined(CrustyChunksModEntities.SMALL_FLAK_SHELL_PROJECTILE.get(), 7400, 7404);
        assertEquals(2, shells.size());
        assertEquals(0, WariumPlay.joined(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), 7400, 7404).size());
        assertTrue(shells.stream().allMatch(s -> s.entity().getPersistentData().m_128471_("WT_CustomSmallFlak")));
        assertEquals(14, WariumPlay.joined(CrustyChunksModEntities.HV_PARTICLE_PROJECTILE.get(), 7405, 7411).size()); // 7 a shell, at the wall
    }
}
