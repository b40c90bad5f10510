/*
 * One test links a gun, a rotator and a seat to a control node with the linker. It then changes
 * the gun's Channel, and finally removes the gun, checking each time that the saved links follow.
 * The other test binds a gun only through the ControlX/Y/Z and Channel tags and checks that a HUD
 * request finds it, shows it, and records it in the saved links.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.weapon.RequestWeaponHudC2SPacket;
import com.weldaTo.compat.weapon.WeaponClientState;
import com.weldaTo.compat.weapon.WeaponHudLinkSavedData;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WeaponLinkTest {
    /**
     * The unseat is needed because the linker, when used on the seat block, also seats the player.
     */
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); } // using the seat block with the linker also seats the player

    @Test
    void theLinkerLinksAWeaponByItsChannelARotatorAndASeatAndTheBridgeRegroupsAndDropsThem() {
        BlockPos control = new BlockPos(8000, 64, 8000), gun = control.m_7918_(2, 0, 0), rotator = control.m_7918_(-2, 0, 0), seat = control.m_7918_(0, 0, 2);
        Radars.put(control, "vehicle_control_node");
        WariumPlay.machine("machine_gun", gun, Direction.NORTH).m_128347_("Channel", 3);
        Radars.put(rotator, "rotator");
        Radars.put(seat, "control_seat");
        Pilot.useOn(Pilot.linker(control), gun, rotator, seat);
        Play.tick(2);
        // The same links object is checked after each change, so the ticks must update it in place
        // for these assertions to pass.
        WeaponHudLinkSavedData links = WeaponHudLinkSavedData.get(Play.level());
        assertEquals(Set.of(gun), links.getLinkedWeapons(control, 3));
        assertEquals(Set.of(rotator), links.getLinkedRotators(control));
        assertEquals(Set.of(seat), links.getLinkedSeats(control));

        WariumPlay.data(gun).m_128347_("Channel", 5);
        // Ten ticks give the regrouping time to move the gun from channel 3 to channel 5.
        Play.tick(10);
        assertEquals(Set.of(), links.getLinkedWeapons(control, 3));
        assertEquals(Set.of(gun), links.getLinkedWeapons(control, 5));

        Play.level().m_46597_(gun, Blocks.f_50016_.m_49966_());
        Play.tick(10);
        // Once the gun block is gone, no channel may still list it.
        assertEquals(Set.of(), links.getLinkedWeaponsAnyChannel(control));
    }

    @Test
    void aWeaponBoundToTheControlWithOnlyItsChannelKeyIsFoundAndShownOnThatChannel() {
        BlockPos control = new BlockPos(8090, 64, 8000), gun = control.m_7918_(3, 0, 0);
        Radars.put(control, "vehicle_control_node");
        // No linker is used here; the only link is the tags written into this data.
        CompoundTag g = WariumPlay.machine("machine_gun", gun, Direction.NORTH);   // bound as Warium's linker leaves it
        g.m_128347_("ControlX", control.m_123341_());
        g.m_128347_("ControlY", control.m_123342_());
        g.m_128347_("ControlZ", control.m_123343_());
        g.m_128347_("Channel", 4);
        g.m_128347_("Ammo", 120);
        // The player holds an empty stack two blocks from the control, on the −z side.
        Play.holding(ItemStack.f_41583_, control.m_7918_(0, 0, -2));
        ModNetworking.INSTANCE.sendToServer(new RequestWeaponHudC2SPacket(control, 4)); // the reply comes at once
        // After the request the client lines must show exactly the gun's line (120 is the Ammo set
        // above). The saved data must now also list the gun on channel 4.
        assertEquals(List.of("MG 120/200 RDY"), WeaponClientState.lines);
        assertEquals(Set.of(gun), WeaponHudLinkSavedData.get(Play.level()).getLinkedWeapons(control, 4));
    }
}
