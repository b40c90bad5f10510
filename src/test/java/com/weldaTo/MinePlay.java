package com.weldaTo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.StandInHost;

/** Helpers for x in [11000, 12000): ordnance assemblies, the linker, blocks and what joined the level. */
final class MinePlay {
    private static final List<Entity> JOINED = new CopyOnWriteArrayList<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> {
            double x = e.getEntity().m_20185_();
            if (!e.getLevel().m_5776_() && x >= 11000 && x < 12000) JOINED.add(e.getEntity());
        });
    }

    private MinePlay() { }

    static Block block(String namespace, String id) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(namespace, id)); }

    /** The shared player stands far from every blast and fuse of these tests. */
    static void away() { Play.player().m_6034_(11999.5, 64, -900.5); }

    /** An ordinance core at core on that face, facing that way, with head ahead of it and Warium's rear part behind. */
    static void assembly(BlockPos core, AttachFace face, Direction facing, Block head, String rear) {
        Direction launch = face == AttachFace.FLOOR ? Direction.UP : face == AttachFace.CEILING ? Direction.DOWN : facing;
        Play.level().m_46597_(core.m_121945_(launch.m_122424_()), block("crusty_chunks", rear).m_49966_());
        Play.level().m_46597_(core.m_121945_(launch), head.m_49966_());
        Play.level().m_46597_(core, CrustyChunksModBlocks.ORDINANCE_CORE.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61376_, face).m_61124_(BlockStateProperties.f_61374_, facing));
    }

    /** A control node of Valkyrien Warium at pos; returns it. */
    static BlockPos control(BlockPos pos) {
        Play.level().m_46597_(pos, block("valkyrien_warium", "vehicle_control_node").m_49966_());
        return pos;
    }

    /** A second player (not the client's) right-clicks target with a linker that has control selected. */
    static ServerPlayer link(BlockPos control, BlockPos target) {
        ItemStack linker = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", "linker")));
        linker.m_41784_().m_128347_("SelectedX", control.m_123341_());
        linker.m_41784_().m_128347_("SelectedY", control.m_123342_());
        linker.m_41784_().m_128347_("SelectedZ", control.m_123343_());
        ServerPlayer p = new ServerPlayer(StandInHost.server(), Play.level(), "Linker");
        p.m_21008_(InteractionHand.MAIN_HAND, linker);
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(target), Direction.UP, target, false));
        return p;
    }

    /** Those of the type that joined since the last call, taken off the level. */
    static List<Entity> joined(EntityType<?> type) {
        List<Entity> out = JOINED.stream().filter(e -> e.m_6095_() == type).toList();
        JOINED.removeAll(out);
        out.forEach(Entity::m_146870_);
        return out;
    }

    /** Those of the type that joined since the last call, left in the level. */
    static List<Entity> watch(EntityType<?> type) {
        List<Entity> out = JOINED.stream().filter(e -> e.m_6095_() == type).toList();
        JOINED.removeAll(out);
        return out;
    }

    /** A stone floor of (2r+1)² blocks with its top at y. */
    static void floor(BlockPos centre, int r) {
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) Play.level().m_46597_(centre.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
    }

    /** How many blocks of that kind lie in the box from a to b. */
    static int count(Block kind, BlockPos a, BlockPos b) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(a, b)) if (Play.level().m_8055_(p).m_60734_() == kind) n++;
        return n;
    }
}
