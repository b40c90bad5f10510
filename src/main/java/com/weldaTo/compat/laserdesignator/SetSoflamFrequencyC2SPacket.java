/*
 * Client-to-server message that sets the frequency on the designator held in a given hand. encode
 * clamps the value before writing it. handle queues work that checks the sender and checks that
 * the stack in that hand is LASER_DESIGNATOR_SCOPE, then stores the value through
 * LaserFrequency.set.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record SetSoflamFrequencyC2SPacket(InteractionHand hand, int frequency) {

    public static void encode(SetSoflamFrequencyC2SPacket message, FriendlyByteBuf buffer) {
        buffer.m_130068_(message.hand);
        // The value is clamped before sending. This int write must stay paired with the m_130242_
        // read in decode.
        buffer.m_130130_(LaserFrequency.sanitize(message.frequency));
    }

    public static SetSoflamFrequencyC2SPacket decode(FriendlyByteBuf buffer) {
        return new SetSoflamFrequencyC2SPacket(
                buffer.m_130066_(InteractionHand.class),
                buffer.m_130242_()
        );
    }

    public static void handle(SetSoflamFrequencyC2SPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the stack change onto the server's main thread. setPacketHandled
        // below runs right away, before that work.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            ItemStack stack = player.m_21120_(message.hand);
            // The packet is ignored unless the addressed hand holds the scope, so swapping items
            // before it arrives leaves the new item unchanged.
            if (!stack.m_150930_((Item) ModItems.LASER_DESIGNATOR_SCOPE.get())) {
                return;
            }

            // set clamps again, because decode reads the int without clamping.
            LaserFrequency.set(stack, message.frequency);
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
