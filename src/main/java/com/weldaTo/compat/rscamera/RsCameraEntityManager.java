package com.weldaTo.compat.rscamera;

import com.weldaTo.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side creation and placement of the remote camera entity and the invisible seat it rides.
 */
public final class RsCameraEntityManager {

    // Eye offset relative to the block center (NOT relative to the controller position).
    public static final double EYE_TOP_Y = 0.9;
    public static final double EYE_BOTTOM_Y = -0.9;

    // Eye position for FRONT mount.
    public static final double EYE_FRONT_OUT = 0.9;
    public static final double EYE_FRONT_Y = 0.0;

    private RsCameraEntityManager() {}

    /**
     * Ensure a valid remote camera + seat entity exists for this anchor.
     *
     * If already present, it repositions them in case the block was moved.
     */
    @org.jetbrains.annotations.Nullable
    public static RsRemoteCameraEntity ensure(ServerLevel level,
                                              BlockPos camPos,
                                              ServerPlayer lastInteractingPlayer) {
        // Returns null when the position holds no camera block entity.
        if (level == null || camPos == null) return null;

        BlockEntity be = level.m_7702_(camPos);
        if (!(be instanceof RsCameraBlockEntity rbe)) return null;

        // Existing?
        RsRemoteCameraEntity existing = rbe.getCameraEntity(level);
        if (existing != null) {
            // Ensure our owner/anchor link is correct.
            try {
                existing.setAnchor(camPos);
                // A null player keeps the previous owner.
                if (lastInteractingPlayer != null) existing.setOwner(lastInteractingPlayer.m_20148_());
            } catch (Throwable ignored) {}

            // Keep it aligned with the block's current mount.
            reposition(level, camPos, existing);
            return existing;
        }

        // Create and place into world
        Vec3 eye = computeEye(level, camPos);

        // The seat is spawned before the camera so the camera can be mounted on it straight away.
        RsCameraAnchorSeatEntity seat = new RsCameraAnchorSeatEntity(ModEntities.RS_CAMERA_SEAT_ENTITY.get(), level);
        seat.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        level.m_7967_(seat);

        RsRemoteCameraEntity camEnt = new RsRemoteCameraEntity(ModEntities.RS_REMOTE_CAMERA_ENTITY.get(), level);
        camEnt.setAnchor(camPos);
        if (lastInteractingPlayer != null) camEnt.setOwner(lastInteractingPlayer.m_20148_());
        camEnt.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        level.m_7967_(camEnt);

        // Start mounted on the invisible anchor entity.
        try {
            camEnt.m_7998_(seat, true);
        } catch (Throwable ignored) {}

        // Persist UUIDs and keep client sync
        rbe.setEntityUuids(camEnt.m_20148_(), seat.m_20148_());
        rbe.setChangedAndSync();

        return camEnt;
    }

    /**
     * Reposition the seat and camera entity to be centered on the current block mount.
     */
    public static void reposition(ServerLevel level, BlockPos camPos, RsRemoteCameraEntity camEnt) {
        if (level == null || camPos == null || camEnt == null) return;

        Vec3 eye = computeEye(level, camPos);

        // Keep the anchor seat underneath.
        Entity vehicle = camEnt.m_20202_();
        // Both entities are moved to the same eye point so the camera stays on its seat.
        if (vehicle instanceof RsCameraAnchorSeatEntity seat) {
            try { seat.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_); } catch (Throwable ignored) {}
            camEnt.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        } else {
            // If for some reason the seat is missing, recreate it and ride.
            RsCameraAnchorSeatEntity newSeat = new RsCameraAnchorSeatEntity(ModEntities.RS_CAMERA_SEAT_ENTITY.get(), level);
            newSeat.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            level.m_7967_(newSeat);

            try { camEnt.m_7998_(newSeat, true); } catch (Throwable ignored) {}
            camEnt.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);

            BlockEntity be = level.m_7702_(camPos);
            if (be instanceof RsCameraBlockEntity rbe) {
                rbe.setEntityUuids(camEnt.m_20148_(), newSeat.m_20148_());
                rbe.setChangedAndSync();
            }
        }
    }

    public static Vec3 computeEye(ServerLevel level, BlockPos camPos) {
        Vec3 center = Vec3.m_82512_(camPos);
        // Defaults to TOP mount and NORTH facing when the block entity or block state is missing
        // or cannot be read.
        RsCameraBlockEntity.CameraMountMode mode = RsCameraBlockEntity.CameraMountMode.TOP;
        try {
            BlockEntity be = level.m_7702_(camPos);
            if (be instanceof RsCameraBlockEntity rbe) mode = rbe.getMountMode();
        } catch (Throwable ignored) {}

        Direction facing = Direction.NORTH;
        try {
            BlockState st = level.m_8055_(camPos);
            if (st != null && st.m_61138_(RsCameraBlock.FACING)) facing = st.m_61143_(RsCameraBlock.FACING);
        } catch (Throwable ignored) {}

        return switch (mode) {
            // FRONT pushes the eye 0.9 out along the facing. A block at x=10 facing EAST gives eye
            // x = 10.5 + 0.9 = 11.4.
            case FRONT -> center.m_82520_(facing.m_122429_() * EYE_FRONT_OUT, EYE_FRONT_Y, facing.m_122431_() * EYE_FRONT_OUT);
            case BOTTOM -> center.m_82520_(0, EYE_BOTTOM_Y, 0);
            case TOP -> center.m_82520_(0, EYE_TOP_Y, 0);
        };
    }
}
