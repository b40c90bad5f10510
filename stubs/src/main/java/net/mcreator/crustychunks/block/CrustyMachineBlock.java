// Stand-in for Crusty Chunks (Warium): one plain block class for its machines and weapons (each keeps
// its data in a block entity, runs its script every tick and may react to a right click), kept plain.
package net.mcreator.crustychunks.block;

import net.mcreator.crustychunks.init.CrustyChunksModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class CrustyMachineBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public interface TickScript { void execute(LevelAccessor world, double x, double y, double z, BlockState state); }
    public interface UseScript { void execute(LevelAccessor world, double x, double y, double z, Entity entity); }

    private final TickScript tick;
    private final UseScript use;

    public CrustyMachineBlock(TickScript tick, UseScript use) {
        super(Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(3.0F, 10.0F).m_60955_());
        this.tick = tick;
        this.use = use;
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }

    /** Faces where the player looks when placing it. */
    @Override public BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_().m_61124_(FACING, ctx.m_7820_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return CrustyChunksModBlockEntities.typeOf(this).m_155264_(pos, state); }

    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (tick != null && !level.f_46443_) level.m_186460_(pos, this, 1);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
        level.m_186460_(pos, this, 1);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (use == null || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        use.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), player);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
