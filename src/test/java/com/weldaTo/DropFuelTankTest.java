/*
 * Covers this mod's drop fuel tank. It is filled with crusty_chunks oil buckets and picked up with
 * its fuel. A fuel hose links it to a fuel tank input, which it then feeds. A linker links it to a
 * vehicle control node, whose HUD lists its fuel. dropTank places a tank and uses one bucket at a
 * time on it, sneakUse wraps Pilot.use in sneaking on then off, and drop reads the tank's block
 * entity. Links are checked in the tank's persistent data and in level-wide saved data keyed by
 * input or control position, and Radars.unseat runs after each test.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.fuel.DropFuelTankBlockEntity;
import com.weldaTo.compat.fuel.DropFuelTankHudLinkSavedData;
import com.weldaTo.compat.fuel.DropTankLinkSavedData;
import java.util.List;
import java.util.Set;
import net.mcreator.crustychunks.block.entity.FuelTankBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DropFuelTankTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    static Item warium(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", id)); }

    static DropFuelTankBlockEntity drop(BlockPos pos) { return (DropFuelTankBlockEntity) Play.level().m_7702_(pos); }

    /** A drop tank placed at pos, filled with n oil buckets. */
    static ServerPlayer dropTank(BlockPos pos, int buckets) {
        Play.place(ModBlocks.DROP_FUEL_TANK_ITEM.get(), pos);
        // The player stands two blocks north of the tank (z -2).
        ServerPlayer p = Play.holding(ItemStack.f_41583_, pos.m_7918_(0, 0, -2));
        for (int i = 0; i < buckets; i++) {
            // A fresh oil bucket is put in hand for each use, whatever the previous use left
            // there.
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(warium("oil_bucket")));
            Pilot.use(p, pos);
        }
        return p;
    }

    static void sneakUse(ServerPlayer p, BlockPos pos) {
        // Sneaking is turned off again so later uses by the same player are plain.
        p.m_20260_(true);
        Pilot.use(p, pos);
        p.m_20260_(false);
    }

    @Test
    void theDropTankHolds3000ABucketFillsItAndSneakUsePicksItUpWithItsFuel() {
        BlockPos at = new BlockPos(8400, 65, 8000);
        ServerPlayer p = dropTank(at, 4);
        // Four buckets but 3000 mB: one bucket holds 1000, as the 1000 to 800 drain and the 2000
        // mB HUD line below agree, so three fit and the fourth is refused.
        assertEquals(3000, drop(at).getFluidAmount());
        assertEquals(warium("oil_bucket"), p.m_21205_().m_41720_()); // the fourth bucket found no room
        // The last chat message after filling reports amount/capacity.
        assertEquals("3000/3000", p.standInMessages.get(p.standInMessages.size() - 1).getString());

        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        sneakUse(p, at);
        assertTrue(Play.level().m_8055_(at).m_60795_());
        // Sneak-using drops the tank as an item within a block of its spot; that stack is placed
        // again on top of the block below, and the new tank must hold all 3000 mB.
        ItemEntity dropped = Play.level().m_45976_(ItemEntity.class, new AABB(at).m_82400_(1)).get(0);
        ItemStack picked = dropped.m_32055_();
        dropped.m_146870_();
        Play.holding(picked, at.m_7918_(0, 0, -2)).standInUseItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(at.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, at.m_7495_(), false));
        assertEquals(3000, drop(at).getFluidAmount());
    }

    @Test
    void theFuelHoseLinksTheDropTankToAFuelInputWhichItThenFeeds() {
        BlockPos input = new BlockPos(8450, 64, 8000), at = input.m_7918_(3, 1, 0);
        WariumPlay.machine("fuel_tank_input", input, Direction.NORTH);
        dropTank(at, 1);
        ServerPlayer p = Play.holding(new ItemStack(warium("fuel_hose")), input.m_7918_(0, 0, -2));
        // The hose is used on the input first and on the tank second, and the tank side needs
        // sneaking.
        Pilot.use(p, input);
        sneakUse(p, at); // sneaking, so the hose is used rather than the tank
        CompoundTag link = drop(at).getPersistentData();
        // The stored connection (3, 1, 0) equals the tank's position minus the input's, since the
        // tank was placed 3 east and 1 up.
        assertEquals(List.of(3.0, 1.0, 0.0), List.of(link.m_128459_("ConnectionX"), link.m_128459_("ConnectionY"), link.m_128459_("ConnectionZ")));
        assertEquals(Set.of(at), DropTankLinkSavedData.get(Play.level()).getLinkedDropTanks(input));

        Play.tick(10);
        // Ten ticks move 200 of the tank's 1000 mB into the input, leaving 800.
        assertEquals(200, ((FuelTankBlockEntity) Play.level().m_7702_(input)).standInTank().getFluidAmount());
        assertEquals(800, drop(at).getFluidAmount());
    }

    @Test
    void theLinkerLinksTheDropTankToTheControlWhoseHudShowsItsFuel() {
        BlockPos control = new BlockPos(8480, 64, 8000), at = control.m_7918_(3, 1, 0);
        Radars.put(control, "vehicle_control_node");
        dropTank(at, 2);
        Pilot.useOn(Pilot.linker(control), at);
        assertEquals(Set.of(at), DropFuelTankHudLinkSavedData.get(Play.level()).getLinkedDropTanks(control));
        // HudControlPos holds the control position as the long from BlockPos.m_121878_.
        assertEquals(control.m_121878_(), drop(at).getPersistentData().m_128454_("HudControlPos"));

        // Seats the player two blocks south of the control; the text from Pilot.hud(25) must
        // include the external oil line with the 2000 mB from two buckets.
        Radars.seated(control.m_7918_(0, 0, 2), control);
        List<String> shown = Pilot.texts(Pilot.hud(25));
        assertTrue(shown.contains("EXTERNAL OIL 2000 / 3000 mB"), shown.toString());
    }

    @Test
    void relinkingTheDropTankToAnotherControlTakesItOffTheFirst() {
        BlockPos first = new BlockPos(8520, 64, 8000), second = first.m_7918_(4, 0, 0), at = first.m_7918_(2, 1, 0);
        Radars.put(first, "vehicle_control_node");
        Radars.put(second, "vehicle_control_node");
        dropTank(at, 1);
        Pilot.useOn(Pilot.linker(first), at);
        Pilot.useOn(Pilot.linker(second), at);
        // Relinking to second takes the tank out of first's set, so a drop tank is listed under
        // one control at a time.
        assertEquals(Set.of(), DropFuelTankHudLinkSavedData.get(Play.level()).getLinkedDropTanks(first));
        assertEquals(Set.of(at), DropFuelTankHudLinkSavedData.get(Play.level()).getLinkedDropTanks(second));
    }
}
