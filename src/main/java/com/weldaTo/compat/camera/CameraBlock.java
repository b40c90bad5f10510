/*
 * Defines a horizontally facing block that, when used on the server, switches the player's view to
 * a camera entity spawned at the block's center. A use first records the player's return state
 * through CameraViewState. It then removes any camera or seat left from an earlier session and
 * seats the player on a fresh CameraSeatEntity. Finally it spawns a CameraEntity turned the way
 * the block faces and sends the client its id through ModNetworking so the client views from it.
 */
package com.weldaTo.compat.camera;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.ModNetworking;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class CameraBlock extends HorizontalDirectionalBlock {

    public CameraBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH, which is only valid because m_7926_ registers the facing
        // property on this block.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing is the opposite of the placer's horizontal look, so the block's front points back
        // at whoever placed it; a player looking south places a block facing north.
        return this.m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client this returns SUCCESS and does nothing else; all entity spawning and view
        // changes happen on the server, which then pushes the new view to the client by packet.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

        // The return state is stored only when isViewing is false, so using another camera block
        // during a session keeps the first stored state instead of overwriting it.
        if (!CameraViewState.isViewing(sp)) {
            CameraViewState.storeReturn(sp);
            CameraViewState.setViewing(sp, true);
        }

        // Redirect current camera to the player (exit old camera)
        Entity currentCam = sp.m_8954_();
        // Both branches point the server camera back at the player and sync the client. Only a
        // CameraEntity is also discarded, and only after the view has moved off it.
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

        // If player is riding seat from a previous block, immediately clear and discard it
        if (sp.m_20202_() instanceof CameraSeatEntity oldSeat) {
            // The player dismounts before the old seat is discarded, so they are never left riding
            // a removed entity.
            sp.m_8127_();
            oldSeat.m_146870_();
        }

        // Create a fresh seat and ride it (separate entity per session)
        CameraSeatEntity seat = new CameraSeatEntity(ModEntities.CAMERA_SEAT_ENTITY.get(), server);
        // The seat starts at the player's current position and takes their yaw and pitch, so
        // mounting it does not jolt the player.
        seat.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        seat.m_146922_(sp.m_146908_());
        seat.m_146926_(sp.m_146909_());
        seat.setOwner(sp);
        server.m_7967_(seat);
        // The true flag forces the mount even if normal riding checks would refuse it.
        sp.m_7998_(seat, true);

        // Spawn camera at the block and view it
        Direction facing = state.m_61143_(f_54117_);
        Vec3 center = Vec3.m_82512_(pos);

        CameraEntity cam = new CameraEntity(ModEntities.CAMERA_ENTITY.get(), server);
        cam.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        // Yaw comes straight from the block's facing, so NORTH gives 180 and EAST gives 270; pitch
        // is set level at 0.
        cam.m_146922_(facing.m_122435_());
        cam.m_146926_(0f);
        cam.setOwner(sp);
        server.m_7967_(cam);

        // The view switches only after the camera has been added to the level, and the packet
        // carries its entity id so the client can look it up.
        sp.m_9213_(cam);
        ModNetworking.sendCameraViewTo(sp, cam.m_19879_());
        return InteractionResult.SUCCESS;
    }
}
