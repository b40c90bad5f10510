/*
 * Records which block entity owns a given persistent-data tag, so code that holds only the tag can
 * find its block entity again.
 */
package com.weldaTo.compat.rscamera;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RsCameraPersistentDataOwners {
    /**
     * Keyed by tag identity, not content, so equal tags belonging to different block entities stay
     * apart.
     */
    private static final Map<CompoundTag, BlockEntity> OWNERS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private RsCameraPersistentDataOwners() {
    }

    /**
     * Null arguments are ignored, and recording the same tag again replaces its owner.
     */
    public static void record(BlockEntity be, CompoundTag tag) {
        if (be == null || tag == null) return;
        OWNERS.put(tag, be);
    }

    public static BlockEntity getOwner(CompoundTag tag) {
        if (tag == null) return null;
        return OWNERS.get(tag);
    }
}
