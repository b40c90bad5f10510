/*
 * Tells a client to start viewing through a missile. It carries the missile and camera entity ids,
 * the starting yaw and pitch, and two flags, all of which are passed to
 * TvMissileClientState.startViewing on the client thread.
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class TvMissileStartS2CPacket {
    public final int missileEntityId;
    public final int cameraEntityId;
    public final float yaw;
    public final float pitch;
    public final boolean forceServerPoseCamera;
    public final boolean showsFuel;

    /**
     * The shorter constructors default forceServerPoseCamera to false and showsFuel to true.
     */
    public TvMissileStartS2CPacket(int missileEntityId, int cameraEntityId, float yaw, float pitch) {
        this(missileEntityId, cameraEntityId, yaw, pitch, false, true);
    }

    public TvMissileStartS2CPacket(int missileEntityId, int cameraEntityId, float yaw, float pitch, boolean forceServerPoseCamera) {
        this(missileEntityId, cameraEntityId, yaw, pitch, forceServerPoseCamera, true);
    }

    public TvMissileStartS2CPacket(int missileEntityId, int cameraEntityId, float yaw, float pitch, boolean forceServerPoseCamera, boolean showsFuel) {
        this.missileEntityId = missileEntityId;
        this.cameraEntityId = cameraEntityId;
        this.yaw = yaw;
        this.pitch = pitch;
        this.forceServerPoseCamera = forceServerPoseCamera;
        this.showsFuel = showsFuel;
    }

    /**
     * Wire layout is two ints, two floats and two booleans, 18 bytes in all; decode must read the
     * same fields in the same order or every later value shifts.
     */
    public static void encode(TvMissileStartS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.missileEntityId);
        buf.writeInt(msg.cameraEntityId);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
        buf.writeBoolean(msg.forceServerPoseCamera);
        buf.writeBoolean(msg.showsFuel);
    }

    public static TvMissileStartS2CPacket decode(FriendlyByteBuf buf) {
        int missileEntityId = buf.readInt();
        int cameraEntityId = buf.readInt();
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();
        boolean forceServerPoseCamera = buf.readBoolean();
        boolean showsFuel = buf.readBoolean();
        return new TvMissileStartS2CPacket(missileEntityId, cameraEntityId, yaw, pitch, forceServerPoseCamera, showsFuel);
    }

    public static void handle(TvMissileStartS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // unsafeRunWhenOn runs the call only on the client dist, so the client state class is
        // never touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            TvMissileClientState.startViewing(msg.missileEntityId, msg.cameraEntityId, msg.yaw, msg.pitch, msg.forceServerPoseCamera, msg.showsFuel)));
        ctx.get().setPacketHandled(true);
    }
}
