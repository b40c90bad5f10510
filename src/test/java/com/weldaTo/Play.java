package com.weldaTo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.StandInHost;
import net.minecraftforge.standin.StandInLauncher;

/** What the tests do as a player would, in the world the start made. */
final class Play {
    /** A lever that is on: sends 15 to every side. */
    static final Block SIGNAL = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override public boolean m_7899_(BlockState s) { return true; }
        @Override public int m_6378_(BlockState s, BlockGetter l, BlockPos p, Direction d) { return 15; }
    };

    private Play() { }

    static ServerLevel level() { StandInLauncher.startOnce(); return StandInHost.server().m_129783_(); }
    static ServerPlayer player() { StandInLauncher.startOnce(); return StandInHost.clientPlayer(); }

    /** Stands the player at pos, holding stack in the main hand. */
    static ServerPlayer holding(ItemStack stack, BlockPos pos) {
        ServerPlayer p = player();
        p.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return p;
    }

    /** Places item on top of a stone floor block at pos.below(), as a right click on the floor's top face. */
    static InteractionResult place(Item item, BlockPos pos) {
        level().m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        ServerPlayer p = holding(new ItemStack(item), pos.m_7918_(0, 0, 3));
        return p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, pos.m_7495_(), false));
    }

    static void tick(int n) { StandInLauncher.tick(n); }
}
