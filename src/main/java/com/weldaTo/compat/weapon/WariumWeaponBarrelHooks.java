/*
 * Lengthens machine gun and minigun barrel offsets from 2 to 3 when two tagged barrel blocks line
 * up ahead of the weapon; any other value is returned unchanged. Both public hooks share one check
 * and differ only in the block tag.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class WariumWeaponBarrelHooks {

    private static final TagKey<Block> MG_BARREL = BlockTags.create(new ResourceLocation("crusty_chunks", "mgbarrel"));
    private static final TagKey<Block> MINIGUN_BARREL = BlockTags.create(new ResourceLocation("crusty_chunks", "minigunbarrel"));

    private WariumWeaponBarrelHooks() {
    }

    public static int mgBarrelOffsetOrOriginal(int original, LevelAccessor level, double x, double y, double z,
                                               BlockState state) {
        return extendedOffsetOrOriginal(original, level, x, y, z, state, MG_BARREL);
    }

    public static int minigunBarrelOffsetOrOriginal(int original, LevelAccessor level, double x, double y, double z,
                                                    BlockState state) {
        return extendedOffsetOrOriginal(original, level, x, y, z, state, MINIGUN_BARREL);
    }

    private static int extendedOffsetOrOriginal(int original, LevelAccessor level, double x, double y, double z,
                                                BlockState state, TagKey<Block> barrelTag) {
        // Only an original offset of 2 can be extended.
        if (original != 2) {
            return original;
        }

        // With no facing property there is no direction to search, so the original is kept.
        Direction facing = getFacing(state);
        if (facing == null) {
            return original;
        }

        // The blocks one and two ahead must both carry the tag: two barrels give 3, while one or
        // none gives back 2.
        BlockPos base = BlockPos.m_274561_(x, y, z);
        BlockState first = level.m_8055_(base.m_5484_(facing, 1));
        if (!first.m_204336_(barrelTag)) {
            return original;
        }

        BlockState second = level.m_8055_(base.m_5484_(facing, 2));
        return second.m_204336_(barrelTag) ? 3 : original;
    }

    /**
     * Scans the state's properties for a direction property named facing, so any block that has
     * one works; returns null when none matches.
     */
    private static Direction getFacing(BlockState state) {
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof DirectionProperty dirProp && "facing".equals(property.m_61708_())) {
                return state.m_61143_(dirProp);
            }
        }
        return null;
    }
}
