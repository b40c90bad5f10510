/*
 * Places drum slabs and drums in the test world and clicks them with rounds in hand. The first
 * test loads a drum, refuses another type and unloads one round. The second links two slabs to the
 * drum feeding a double cannon and checks that the rounds collect there after two ticks. The third
 * presets a drum's tag to show that a type change warns but still loads.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class AutocannonDrumTest {
    /**
     * True if any message the player received reads exactly text. Messages accumulate, so earlier
     * ones also match.
     */
    private static boolean told(ServerPlayer p, String text) { return p.standInMessages.stream().anyMatch(m -> m.getString().equals(text)); }

    @Test
    void theDrumSlabLoadsRoundsByTypeUpToItsCapacityRefusesAnotherTypeAndAnEmptyHandUnloadsOne() {
        BlockPos drum = new BlockPos(7000, 64, 0);
        Play.place(ModBlocks.AUTOCANNON_DRUM_SLAB_ITEM.get(), drum);
        // 120 rounds in hand against a capacity of 100 leave 20 in the stack after one click.
        ServerPlayer p = Play.holding(new ItemStack(CrustyChunksModItems.HUGE_BULLET.get(), 120), drum.m_5484_(Direction.EAST, 2));
        WariumPlay.click(p, drum);
        CompoundTag data = WariumPlay.data(drum);
        assertEquals(100.0, data.m_128459_("Ammo")); // a single slab holds 100 small rounds
        assertEquals("Small", data.m_128461_("AmmoType"));
        assertEquals(20, p.m_21205_().m_41613_());

        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CrustyChunksModItems.HUGE_HE_BULLET.get(), 5));
        // HE rounds differ from the Small type already loaded, so the click warns and all 5 stay
        // in hand.
        WariumPlay.click(p, drum);
        assertTrue(told(p, "Different ammunition type loaded"));
        assertEquals(5, p.m_21205_().m_41613_());

        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // An empty hand takes one round out: Ammo falls from 100 to 99, and the round appears as
        // an item entity near the drum.
        WariumPlay.click(p, drum);
        assertEquals(99.0, data.m_128459_("Ammo"));
        assertTrue(Play.level().m_45976_(ItemEntity.class, new AABB(drum).m_82400_(1)).stream()
                .anyMatch(i -> i.m_32055_().m_41720_() == CrustyChunksModItems.HUGE_BULLET.get()));
    }

    @Test
    void connectedDrumsPoolTheirRoundsIntoTheDrumThatFeedsTheCannon() {
        BlockPos wing = new BlockPos(7020, 64, 0), feeder = wing.m_7494_();
        Play.place(ModBlocks.DOUBLE_AUTOCANNON_SLAB_WING_ITEM.get(), wing);
        WariumPlay.machine("autocannon_drum", feeder, Direction.UP);
        ServerPlayer p = Play.player();
        // Slab i gets 30 + 10 * i rounds, 40 then 50. The feeder should therefore end with 90 and
        // both slabs with none.
        for (int i = 1; i <= 2; i++) {
            Play.place(ModBlocks.AUTOCANNON_DRUM_SLAB_ITEM.get(), feeder.m_5484_(Direction.EAST, i));
            Play.holding(new ItemStack(CrustyChunksModItems.HUGE_BULLET.get(), 30 + 10 * i), feeder.m_122019_());
            WariumPlay.click(p, feeder.m_5484_(Direction.EAST, i));
        }
        Play.tick(2);
        assertEquals(90.0, WariumPlay.data(feeder).m_128459_("Ammo"));
        assertEquals("Small", WariumPlay.data(feeder).m_128461_("AmmoType"));
        assertEquals(0.0, WariumPlay.data(feeder.m_5484_(Direction.EAST, 1)).m_128459_("Ammo"));
        assertEquals(0.0, WariumPlay.data(feeder.m_5484_(Direction.EAST, 2)).m_128459_("Ammo"));
    }

    @Test
    void reloadingWariumsDrumWithAnotherAmmoTypeWarnsAndTheReloadGoesOn() {
        BlockPos drum = new BlockPos(7040, 64, 0);
        CompoundTag data = WariumPlay.machine("autocannon_drum", drum, Direction.UP);
        data.m_128359_("AmmoType", "Small"); // drawn empty by the pool, which keeps the type
        data.m_128347_("Ammo", 0);
        // Ten HE rounds go into an empty drum whose type is still Small. The click warns, yet the
        // type switches to SmallHE and all 10 load.
        ServerPlayer p = Play.holding(new ItemStack(CrustyChunksModItems.HUGE_HE_BULLET.get(), 10), drum.m_122019_());
        WariumPlay.click(p, drum);
        assertTrue(told(p, "Different ammunition type loaded"));
        assertEquals("SmallHE", data.m_128461_("AmmoType"));
        assertEquals(10.0, data.m_128459_("Ammo"));
    }
}
