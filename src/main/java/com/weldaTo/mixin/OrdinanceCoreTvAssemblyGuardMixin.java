/*
 * Stops a crusty_chunks ordinance core from going past a Level call in its injected method when
 * the core sits in a complete TV-nose assembly and the change came from that assembly. The handler
 * first checks that the level and positions are usable. isCompleteTvAssembly then reads the blocks
 * on both sides of the core along the direction from getLaunchDirection, and checks their registry
 * ids and matchesOrientation. The callback is cancelled, skipping the rest of the target method,
 * only when the assembly is complete and the changed position or block belongs to it.
 */
package com.weldaTo.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.crustychunks.block.OrdinanceCoreBlock", remap = false)
public abstract class OrdinanceCoreTvAssemblyGuardMixin {

    /**
     * Registry ids compared against ForgeRegistries keys: a head must be the nose, while a rear
     * may be a thruster or fins.
     */
    private static final ResourceLocation TV_NOSE_ID = new ResourceLocation("wariumtactics", "tv_ordinance_nose_warhead_block");
    private static final ResourceLocation ORDINANCE_THRUSTER_ID = new ResourceLocation("crusty_chunks", "ordinance_thruster");
    private static final ResourceLocation ORDINANCE_FINS_ID = new ResourceLocation("crusty_chunks", "ordinance_fins");

    /**
     * Runs just before the Level call inside the target method. Because the injection is
     * cancellable, ci.cancel() returns from the target at that point, so that call and everything
     * after it are skipped. remap = false keeps the names exactly as written.
     */
    @Inject(
        method = "m_6861_",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_277086_(Lnet/minecraft/core/BlockPos;)I"),
        cancellable = true
    )
    private void wariumtactics$doNotLaunchTvMissileFromAssemblyUpdate(
        BlockState coreState,
        Level level,
        BlockPos corePos,
        Block changedBlock,
        BlockPos changedPos,
        boolean moving,
        CallbackInfo ci
    ) {
        // A null argument or a set f_46443_ flag leaves the target method untouched.
        if (level == null || level.f_46443_ || coreState == null || corePos == null || changedPos == null) {
            return;
        }

        if (!isCompleteTvAssembly(level, coreState, corePos)) return;

        Direction launchDir = getLaunchDirection(coreState);
        BlockPos headPos = corePos.m_121945_(launchDir);
        BlockPos rearPos = corePos.m_121945_(launchDir.m_122424_());
        ResourceLocation changedId = changedBlock == null ? null : ForgeRegistries.BLOCKS.getKey(changedBlock);

        // A change counts when it is at the head or rear position, or when the changed block is a
        // nose or thruster at any position. Fins are matched only by position.
        boolean changedAssemblyPart =
            changedPos.equals(headPos)
                || changedPos.equals(rearPos)
                || TV_NOSE_ID.equals(changedId)
                || ORDINANCE_THRUSTER_ID.equals(changedId);

        if (changedAssemblyPart) {
            ci.cancel();
        }
    }

    private static boolean isCompleteTvAssembly(Level level, BlockState coreState, BlockPos corePos) {
        Direction launchDir = getLaunchDirection(coreState);
        BlockState headState = level.m_8055_(corePos.m_121945_(launchDir));
        BlockState rearState = level.m_8055_(corePos.m_121945_(launchDir.m_122424_()));

        ResourceLocation headId = ForgeRegistries.BLOCKS.getKey(headState.m_60734_());
        ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(rearState.m_60734_());
        return TV_NOSE_ID.equals(headId)
            && (ORDINANCE_THRUSTER_ID.equals(rearId) || ORDINANCE_FINS_ID.equals(rearId))
            && matchesOrientation(coreState, headState);
    }

    /**
     * FLOOR gives UP and CEILING gives DOWN. Any other face, such as WALL with facing EAST, gives
     * the stored facing. A state lacking either property is treated as UP.
     */
    private static Direction getLaunchDirection(BlockState coreState) {
        if (coreState == null || !coreState.m_61138_(BlockStateProperties.f_61376_) || !coreState.m_61138_(BlockStateProperties.f_61374_)) {
            return Direction.UP;
        }
        net.minecraft.world.level.block.state.properties.AttachFace face =
            (net.minecraft.world.level.block.state.properties.AttachFace) coreState.m_61143_(BlockStateProperties.f_61376_);
        Direction horiz = (Direction) coreState.m_61143_(BlockStateProperties.f_61374_);
        if (face == net.minecraft.world.level.block.state.properties.AttachFace.FLOOR) return Direction.UP;
        if (face == net.minecraft.world.level.block.state.properties.AttachFace.CEILING) return Direction.DOWN;
        return horiz;
    }

    private static boolean matchesOrientation(BlockState core, BlockState head) {
        // Missing states or properties count as a match, so only blocks that carry both face and
        // facing can fail. Faces must be equal, and facings are compared only for WALL. For
        // example, core WALL/EAST with head WALL/WEST fails, while two FLOOR states pass.
        if (core == null || head == null) return true;
        if (!core.m_61138_(BlockStateProperties.f_61376_) || !core.m_61138_(BlockStateProperties.f_61374_)) return true;
        if (!head.m_61138_(BlockStateProperties.f_61376_) || !head.m_61138_(BlockStateProperties.f_61374_)) return true;

        net.minecraft.world.level.block.state.properties.AttachFace coreFace =
            (net.minecraft.world.level.block.state.properties.AttachFace) core.m_61143_(BlockStateProperties.f_61376_);
        if (coreFace != head.m_61143_(BlockStateProperties.f_61376_)) return false;
        if (coreFace != net.minecraft.world.level.block.state.properties.AttachFace.WALL) return true;
        return core.m_61143_(BlockStateProperties.f_61374_) == head.m_61143_(BlockStateProperties.f_61374_);
    }
}
