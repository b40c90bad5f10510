package com.weldaTo.compat;

import com.weldaTo.FlashbangClientHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {

    /**
     * Both predicates accept only "1". Any other remote version, including a side without this
     * channel, is refused, so change this string whenever a packet layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("wariumtactics", "main"),
            () -> PROTOCOL_VERSION,
            v -> PROTOCOL_VERSION.equals(v),
            v -> PROTOCOL_VERSION.equals(v)
    );

    public static void register() {
        // Ids follow registration order: timer 0, flashbang 1, then the radar packets. Inserting a
        // packet in between renumbers every later one, and both sides must agree.
        int id = 0;

        INSTANCE.registerMessage(
                id++,
                UpdateTimerDelayPacket.class,
                UpdateTimerDelayPacket::encode,
                UpdateTimerDelayPacket::decode,
                UpdateTimerDelayPacket::handle
        );

        // FLASHBANG CLIENT-SIDE EFFECT PACKET
        INSTANCE.registerMessage(
                id++,
                FlashbangEffectPacket.class,
                FlashbangEffectPacket::encode,
                FlashbangEffectPacket::decode,
                FlashbangEffectPacket::handle
        );

        // Radar filter/slug config UI sync
        RadarSlugFilterFeature.registerPacketsOnce();
    }

    public static <M> void sendToPlayer(ServerPlayer player, M message) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    // ============================================================
    // Flashbang effect packet (client)
    // ============================================================
    public static class FlashbangEffectPacket {

        private final int duration; // ticks
        private final float strength;

        public FlashbangEffectPacket(int duration, float strength) {
            this.duration = duration;
            this.strength = strength;
        }

        /**
         * Write order must match decode: int then float, 8 bytes.
         */
        public static void encode(FlashbangEffectPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.duration);
            buf.writeFloat(msg.strength);
        }

        public static FlashbangEffectPacket decode(FriendlyByteBuf buf) {
            return new FlashbangEffectPacket(
                    buf.readInt(),
                    buf.readFloat()
            );
        }

        public static void handle(FlashbangEffectPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {

            // The handler runs on the network thread. The effect is applied on the main thread.
            ctxSupplier.get().enqueueWork(() -> {
                FlashbangClientHandler.receiveFlashbang(msg.duration, msg.strength);
            });

            ctxSupplier.get().setPacketHandled(true);
        }
    }

    // ============================================================
    // Update redstone timer delay
    // ============================================================
    public static class UpdateTimerDelayPacket {

        private final BlockPos pos;
        private final int delay;

        public UpdateTimerDelayPacket(BlockPos pos, int delay) {
            this.pos = pos;
            this.delay = delay;
        }

        public static void encode(UpdateTimerDelayPacket msg, FriendlyByteBuf buf) {
            // Position first, then delay, matching decode.
            buf.m_130064_(msg.pos);
            buf.writeInt(msg.delay);
        }

        public static UpdateTimerDelayPacket decode(FriendlyByteBuf buf) {
            return new UpdateTimerDelayPacket(
                    buf.m_130135_(),
                    buf.readInt()
            );
        }

        public static void handle(UpdateTimerDelayPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {

            ctxSupplier.get().enqueueWork(() -> {

                // The sender is null when the packet arrives on a client, so it only acts on the
                // server.
                ServerPlayer sender = ctxSupplier.get().getSender();
                if (sender == null) return;

                Level level = sender.m_9236_();

                // Only touch loaded positions
                if (!level.m_46749_(msg.pos)) return;

                // Only within the range a block menu stays open
                if (sender.m_20275_(msg.pos.m_123341_() + 0.5D,
                        msg.pos.m_123342_() + 0.5D,
                        msg.pos.m_123343_() + 0.5D) > 64.0D) return;

                BlockEntity be = level.m_7702_(msg.pos);
                // A different block entity, or none, at the position is ignored without a reply.
                if (be instanceof RedstoneTimerBlock.RedstoneTimerBlockEntity timerBE) {
                    timerBE.setDelay(msg.delay);
                }
            });

            ctxSupplier.get().setPacketHandled(true);
        }
    }
}
