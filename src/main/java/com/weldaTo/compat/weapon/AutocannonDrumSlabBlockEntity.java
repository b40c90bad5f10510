/*
 * Gives drum slabs their own block entity type. On each server-side chunk load, it puts that type
 * in place wherever a drum slab carries a block entity of another type, copying its persistent
 * data so stored ammo is kept. The swap runs in two passes: positions are gathered first and
 * replaced afterwards, because removing and adding block entities while walking the chunk's
 * block-entity map would change that map during iteration.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AutocannonDrumSlabBlockEntity extends BlockEntity {
    public AutocannonDrumSlabBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.AUTOCANNON_DRUM_SLAB_BE.get(), pos, state);
    }

    // Replaces block entities of other types on drum slabs, carrying over their Forge persistent data.
    @SubscribeEvent
    public static void migrateLegacyBlockEntities(ChunkEvent.Load event) {
        // Only LevelChunk instances in server levels are migrated; other chunk kinds and client
        // levels are skipped.
        if (!(event.getChunk() instanceof LevelChunk chunk) || event.getLevel().m_5776_()) {
            return;
        }

        List<BlockPos> legacyDrums = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
            if (entry.getValue() instanceof AutocannonDrumSlabBlockEntity) {
                continue;
            }

            if (chunk.m_8055_(entry.getKey()).m_60734_() == ModBlocks.AUTOCANNON_DRUM_SLAB.get()) {
                legacyDrums.add(entry.getKey().m_7949_());
            }
        }

        for (BlockPos pos : legacyDrums) {
            BlockEntity legacy = chunk.m_7702_(pos);
            if (legacy == null) {
                continue;
            }

            // The data is copied before the old entity is removed. It is then merged into the new
            // entity, which is marked changed so the chunk saves the new type.
            CompoundTag forgeData = legacy.getPersistentData().m_6426_();
            legacy.m_7651_();
            chunk.m_8114_(pos);

            AutocannonDrumSlabBlockEntity replacement = new AutocannonDrumSlabBlockEntity(pos, chunk.m_8055_(pos));
            replacement.getPersistentData().m_128391_(forgeData);
            chunk.m_142169_(replacement);
            replacement.m_6596_();
        }
    }
}
