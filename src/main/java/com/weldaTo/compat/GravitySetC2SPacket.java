/*
 * Client-to-server request to set a shaft's gravity, encoded as the position followed by a double.
 * On the server thread the handler drops the request if there is no sender, either mod is missing,
 * no configure tool is held, the player is too far away or the value is NaN. Otherwise it clamps
 * the value to [-2, 2], stores and applies it through GravityShipApi, then reads it back and sends
 * it to the client.
 */
package com.weldaTo.compat;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

public class GravitySetC2SPacket {
    public final BlockPos shaftPos;
    public final double gravity;

    public GravitySetC2SPacket(BlockPos shaftPos, double gravity) {
        this.shaftPos = shaftPos;
        this.gravity = gravity;
    }

    public static void encode(GravitySetC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.shaftPos);
        // The write order must match decode: position first, then gravity.
        buf.writeDouble(msg.gravity);
    }

    public static GravitySetC2SPacket decode(FriendlyByteBuf buf) {
        return new GravitySetC2SPacket(buf.m_130135_(), buf.readDouble());
    }

    public static void handle(GravitySetC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            if (!ModList.get().isLoaded("valkyrienskies")) {
                return;
            }

            if (!ModList.get().isLoaded("valkyrien_warium")) {
                return;
            }

            if (!GravityConfigFeature.isHoldingConfigureTool(player)) {
                return;
            }

            if (!isNear(player, msg.shaftPos)) {
                return;
            }

            // NaN would pass through the clamp unchanged, since Math.max and Math.min return NaN,
            // so it is rejected here.
            if (Double.isNaN(msg.gravity)) {
                return;
            }

            // The server clamps again whatever the client did: 3.0 becomes 2.0, and infinities end
            // up at ±2.0.
            double gravity = Math.max(-2.0D, Math.min(2.0D, msg.gravity));
            GravityShipApi.setShipGravityIfPossible(player.m_9236_(), msg.shaftPos, gravity);

            // The reply carries the value read back after the set, not the requested one.
            double g = GravityShipApi.getShipGravityIfPossible(player.m_9236_(), msg.shaftPos);
            ModNetworking.sendToPlayer(player, new GravitySyncS2CPacket(msg.shaftPos, g));
        });

        ctx.get().setPacketHandled(true);
    }

    /**
     * Within 8 blocks (squared 64) of the shaft, or of where its ship carries it in the world.
     */
    static boolean isNear(ServerPlayer player, BlockPos shaftPos) {
        // Centre of the shaft block, offset by 0.5 on each axis.
        Vec3 center = Vec3.m_82512_(shaftPos);
        // Squared distances are compared with 64 to avoid a square root. Because && binds tighter
        // than ||, the ship-to-world conversion is tried only when the direct check fails and
        // valkyrienskies is loaded.
        return player.m_20182_().m_82557_(center) <= 64.0
                || ModList.get().isLoaded("valkyrienskies") && player.m_20182_().m_82557_(ValkyrienSkiesHelper.toWorldCoordinates(player.m_9236_(), center)) <= 64.0;
    }
}
