/*
 * Adds a horizontal facing to a vanilla slab. The slab is placed with its front toward the player
 * and keeps its facing through structure rotation and mirroring.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class DirectionalSlabBlock extends SlabBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public DirectionalSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The slab defaults stay as they are, and NORTH is added as the default facing.
        this.m_49959_((BlockState)this.m_49966_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // Registers FACING alongside the slab's own properties so every state of this block can
        // carry it.
        builder.m_61104_(new Property[]{FACING});
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // The superclass returns null when placement is refused, and a double slab when merging
        // into a slab already in the clicked cell.
        BlockState placed = super.m_5573_(context);
        if (placed == null) {
            return null;
        }

        BlockState existing = context.m_43725_().m_8055_(context.m_8083_());
        // Merging into an existing half of this block keeps that half's facing. Otherwise the
        // front faces the player, so a player looking north places it facing south.
        Direction facing = existing.m_60713_(this)
                ? existing.m_61143_(FACING)
                : context.m_8125_().m_122424_();
        return (BlockState)placed.m_61124_(FACING, facing);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Turns the facing with the rotation; for example, CLOCKWISE_90 turns NORTH to EAST.
        return (BlockState)state.m_61124_(FACING, rotation.m_55954_((Direction)state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation the mirror gives for the current facing.
        return state.m_60717_(mirror.m_54846_((Direction)state.m_61143_(FACING)));
    }
}
