/*
 * Carries an entity id, an animation key and a sequence number from server to client. On the
 * client's main thread, handle passes all three to the KS-23 animation hooks. encode writes an
 * int, a string and a long, and decode must read them back in that same order.
 */
package com.weldaTo.compat.ks23;

import com.weldaTo.client.ks23.Ks23ClientAnimHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the entity holding a KS-23 starts the one-shot animation animKey, numbered seq.
 */
public class Ks23AnimS2CPacket {
    private final int entityId;
    private final String animKey;
    private final long seq;

    public Ks23AnimS2CPacket(int entityId, String animKey, long seq) {
        this.entityId = entityId;
        this.animKey = animKey;
        this.seq = seq;
    }

    public static void encode(Ks23AnimS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.animKey);
        buf.writeLong(msg.seq);
    }

    public static Ks23AnimS2CPacket decode(FriendlyByteBuf buf) {
        return new Ks23AnimS2CPacket(buf.readInt(), buf.m_130277_(), buf.readLong());
    }

    public static void handle(Ks23AnimS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued because packets are handled off the main thread. The nested supplier
        // means the hook class is touched only when running on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Ks23ClientAnimHooks.onKs23Anim(msg.entityId, msg.animKey, msg.seq)));
        ctx.get().setPacketHandled(true);
    }
}
