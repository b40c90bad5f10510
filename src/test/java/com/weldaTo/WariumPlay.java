/*
 * A static listener records every entity that joins with x in [7000, 8000), together with where it
 * joined. joined then takes out the entries of one type in a narrower x range. The other helpers
 * place a Warium machine and return its data, power or unpower a spot, and right-click a block.
 * The listener is added when the class first loads, so joins that happen earlier are not recorded.
 */
package com.weldaTo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.mcreator.crustychunks.block.CrustyMachineBlock;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Helpers for x in [7000, 8000): Warium's machines, power, a right click, and what joined the level. */
final class WariumPlay {
    /**
     * The position is captured at join time because the entity moves right after; the barrel test
     * reads its muzzle offset from this value.
     */
    record Join(Entity entity, Vec3 at) { }

    /**
     * Copy-on-write lets joined stream a snapshot and remove entries while the listener keeps
     * adding.
     */
    private static final List<Join> JOINED = new CopyOnWriteArrayList<>();

    static {
        // Runs at the lowest priority and is not called for cancelled joins. Only joins where
        // m_5776_ is false are kept.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> {
            Vec3 at = e.getEntity().m_20182_();
            if (!e.getLevel().m_5776_() && at.f_82479_ >= 7000 && at.f_82479_ < 8000) JOINED.add(new Join(e.getEntity(), at));
        });
    }

    private WariumPlay() { }

    /** Puts Warium's machine there, facing that way; returns its block entity's data. */
    static CompoundTag machine(String id, BlockPos pos, Direction facing) {
        // The block's default state is given the requested FACING before it is placed.
        Play.level().m_46597_(pos, CrustyChunksModBlocks.MACHINES.get(id).get().m_49966_().m_61124_(CrustyMachineBlock.FACING, facing));
        return data(pos);
    }

    /**
     * Tests write tags such as Ammo, Channel or Loaded into this tag, which is the block entity's
     * persistent data.
     */
    static CompoundTag data(BlockPos pos) { return Play.level().m_7702_(pos).getPersistentData(); }

    /**
     * unpower puts Blocks.f_50016_ back in the same spot, so a power/unpower pair gives a short
     * pulse.
     */
    static void power(BlockPos at) { Play.level().m_46597_(at, Play.SIGNAL.m_49966_()); }

    static void unpower(BlockPos at) { Play.level().m_46597_(at, Blocks.f_50016_.m_49966_()); }

    /**
     * Uses the main hand on pos, hitting its UP face at the point given by Vec3.m_82512_.
     */
    static InteractionResult click(ServerPlayer p, BlockPos pos) {
        return p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Those of the type that joined with x in [x0, x1) since the last call, taken off the level. */
    static List<Join> joined(EntityType<?> type, double x0, double x1) {
        // Matches the exact entity type and an x range that includes x0 and excludes x1. The
        // matches are dropped from the list and removed from the level, so later calls and other
        // tests do not see them again.
        List<Join> out = JOINED.stream().filter(j -> j.entity().m_6095_() == type && j.at().f_82479_ >= x0 && j.at().f_82479_ < x1).toList();
        JOINED.removeAll(out);
        out.forEach(j -> j.entity().m_146870_());
        return out;
    }
}
