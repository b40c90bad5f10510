/*
 * Defines a horizontally facing block with a RemoteSightCameraBlockEntity that, when used on the
 * server, seats the player and switches their view to a camera entity whose rotation is locked to
 * the block's front. The session setup matches CameraBlock: store the return state once, drop any
 * previous camera and seat, then mount a fresh CameraSeatEntity. The difference is the position
 * and locked yaw. When the valkyrienskies mod is loaded, both are worked out from the block's
 * coordinates converted to world space by ValkyrienSkiesHelper, so a block carried on a rotated
 * ship still aims the camera along its real front.
 */
package com.weldaTo.compat.camera;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.ValkyrienSkiesHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

public class RemoteSightCameraBlock extends BaseEntityBlock {

    /**
     * Horizontal-only facing; m_7926_ registers it, and both placement and use read it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public RemoteSightCameraBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL is returned because BaseEntityBlock's own render shape is INVISIBLE, which would
        // hide the block.
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces opposite the placer's horizontal look, so the front points back at the player who
        // placed it.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own block entity holding its linked control, channel and
        // weapon values.
        return new RemoteSightCameraBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

        // The return state is stored only on the first camera of a session, so moving between
        // camera blocks keeps what was first stored.
        if (!CameraViewState.isViewing(sp)) {
            CameraViewState.storeReturn(sp);
            CameraViewState.setViewing(sp, true);
        }

        // Detach from current camera if not viewing self
        Entity currentCam = sp.m_8954_();
        // The view returns to the player and the client is synced in both branches; only a
        // CameraEntity is discarded, and only after the view has left it.
        if (currentCam != sp) {
            if (currentCam instanceof CameraEntity camEnt) {
                sp.m_9213_(sp);
                ModNetworking.sendCameraViewTo(sp, sp.m_19879_());
                camEnt.m_146870_();
            } else {
                sp.m_9213_(sp);
                ModNetworking.sendCameraViewTo(sp, sp.m_19879_());
            }
        }

        // Ensure player is not riding another seat
        if (sp.m_20202_() instanceof CameraSeatEntity old) {
            // The player dismounts before the old seat is discarded, so they never ride a removed
            // entity.
            sp.m_8127_();
            old.m_146870_();
        }

        // Create and mount a fresh seat
        CameraSeatEntity seat = new CameraSeatEntity(ModEntities.CAMERA_SEAT_ENTITY.get(), server);
        seat.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        seat.m_146922_(sp.m_146908_());
        seat.m_146926_(sp.m_146909_());
        seat.setOwner(sp);
        server.m_7967_(seat);
        // The seat copies the player's position and rotation, and the true flag forces the mount.
        sp.m_7998_(seat, true);

        // Spawn camera facing the same direction as the block's front face
        Direction facing = state.m_61143_(FACING);
        // This is the block center in the block's own coordinates; without the ship mod it already
        // equals the world position.
        Vec3 shipyardCenter = Vec3.m_82512_(pos);

        // Convert to world coordinates if on a ship
        Vec3 worldCenter = shipyardCenter;
        // The helper is called only when the valkyrienskies mod is loaded; otherwise the world
        // coordinates and the block's own coordinates are treated as identical.
        if (ModList.get().isLoaded("valkyrienskies")) {
            worldCenter = ValkyrienSkiesHelper.toWorldCoordinates(level, shipyardCenter);
        }

        CameraEntity cam = new CameraEntity(ModEntities.CAMERA_ENTITY.get(), server);
        // Anchor the camera to the block
        cam.setAnchorPos(pos);
        // Place camera at the block's world position
        cam.m_6034_(worldCenter.f_82479_, worldCenter.f_82480_, worldCenter.f_82481_);
        // Compute the yaw from the block's facing transformed into world space
        Vec3 localFwd = new Vec3(facing.m_122429_(), 0, facing.m_122431_());
        // A point one block ahead along the facing is converted the same way, and its difference
        // from the converted center gives a world-space forward that includes any ship rotation.
        Vec3 shipyardAhead = shipyardCenter.m_82549_(localFwd);
        Vec3 worldAhead = shipyardAhead;
        if (ModList.get().isLoaded("valkyrienskies")) {
            worldAhead = ValkyrienSkiesHelper.toWorldCoordinates(level, shipyardAhead);
        }
        Vec3 w = worldAhead.m_82546_(worldCenter); // forward direction in world space
        double dx = w.f_82479_;
        double dz = w.f_82481_;
        // If the converted forward has almost no horizontal part (squared length under 1e-6), its
        // yaw would be meaningless, so the unconverted facing steps are used instead.
        if (dx * dx + dz * dz < 1.0e-6) {
            // Fallback to facing-based basis if math degenerates
            dx = facing.m_122429_();
            dz = facing.m_122431_();
        }
        // This follows the game's yaw convention where 0 looks toward +Z. For EAST, dx=1 and dz=0,
        // so atan2(-1, 0) gives -90 degrees, the same heading as 270.
        float lockedYaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
        float lockedPitch = 0f;
        // The lock and the immediate look are both set before the entity is added to the level, so
        // it spawns already turned toward the block's front.
        cam.setLocked(true, lockedYaw, lockedPitch);
        // Apply the locked rotation right away
        cam.applyLook(lockedYaw, lockedPitch);
        cam.setOwner(sp);
        server.m_7967_(cam);

        // The view switches only after the camera is in the level, and its entity id goes to the
        // client so the client can find it.
        sp.m_9213_(cam);
        ModNetworking.sendCameraViewTo(sp, cam.m_19879_());
        return InteractionResult.SUCCESS;
    }
}
