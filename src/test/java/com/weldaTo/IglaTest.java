/*
 * Checks the Igla launcher item: with its NBT_LOADED flag set, using it plays the search-and-fire
 * sound and starts a hold that fires exactly one seeker missile after 200 ticks and empties the
 * hand, while one without the flag does not start using at all.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class IglaTest {
    /**
     * Counts only seeker spear missiles, in a box 30 blocks each way around x and z 5400 and from
     * y 40 to 100, which covers both tests' positions.
     */
    private static long missiles() {
        return Play.level().m_45976_(RocketEntity.class, new AABB(5370, 40, 5370, 5430, 100, 5430)).stream()
                .filter(e -> e.m_6095_() == CrustyChunksModEntities.SEEKER_SPEAR_MISSILE_PROJECTILE.get()).count();
    }

    @Test
    void aLoadedIglaPlaysItsSearchSoundAndFiresOnceLockedForTwoHundredTicks() {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack igla = new ItemStack(ModItems.IGLA.get());
        igla.m_41784_().m_128379_(IglaItem.NBT_LOADED, true);
        ServerPlayer p = Play.holding(igla, new BlockPos(5400, 64, 5400));
        Play.tick(400);   // a flashbang from another test mutes (wraps) new sounds until it wears off
        // Sounds heard before the use are counted so the check reads only the new ones.
        int heard = mc.m_91106_().standInPlayed().size();

        mc.f_91072_.standInUseItem(mc.f_91074_, InteractionHand.MAIN_HAND);
        assertTrue(mc.m_91106_().standInPlayed().subList(heard, mc.m_91106_().standInPlayed().size()).stream()
                .anyMatch(s -> s.m_7904_().toString().equals("wariumtactics:shortstop_search_n_fire")));
        assertTrue(p.m_6117_());
        // At 199 ticks no missile has left and the launcher is still in hand.
        Play.tick(199);
        assertEquals(0, missiles());
        assertEquals(1, p.m_21205_().m_41613_());
        // The 200th tick fires the one missile, empties the hand and ends the use.
        Play.tick(1);
        assertEquals(1, missiles());
        assertTrue(p.m_21205_().m_41619_());
        assertFalse(p.m_6117_());
        mc.f_91072_.m_105277_(mc.f_91074_);
    }

    @Test
    void anEmptyIglaDoesNotStartTheLock() {
        ServerPlayer p = Play.holding(new ItemStack(ModItems.IGLA.get()), new BlockPos(5410, 64, 5400));
        // This launcher has no NBT_LOADED flag, so use must not start.
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertFalse(p.m_6117_());
        // Clears the hand so the launcher does not carry into other tests.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
