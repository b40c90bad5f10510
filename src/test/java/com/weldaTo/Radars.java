package com.weldaTo;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Valkyrien Warium radars, controls and seats as a player builds them for the radar tests. */
final class Radars {
    private Radars() { }

    /** Places the Valkyrien Warium block id at pos; returns its block entity's data. */
    static CompoundTag put(BlockPos pos, String id) {
        Play.level().m_46597_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("valkyrien_warium", id)).m_49966_());
        BlockEntity be = Play.level().m_7702_(pos);
        return be.getPersistentData();
    }

    /** Places the block id at pos linked to the control block, as the linker tool leaves it. */
    static CompoundTag linked(BlockPos pos, String id, BlockPos control) {
        CompoundTag tag = put(pos, id);
        tag.m_128347_("ControlX", control.m_123341_());
        tag.m_128347_("ControlY", control.m_123342_());
        tag.m_128347_("ControlZ", control.m_123343_());
        return tag;
    }

    /** Gets out of any seat (the radar screens turn off) and sits in a new control seat at pos linked to control. */
    static ServerPlayer seated(BlockPos pos, BlockPos control) {
        unseat();
        linked(pos, "control_seat", control);
        ServerPlayer p = Play.holding(ItemStack.f_41583_, pos.m_7918_(1, 0, 0));
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return p;
    }

    static void unseat() {
        if (Play.player().m_20202_() != null) Play.player().m_20202_().m_146870_();
        Play.tick(1);
    }

    /** One press of the key, seen by the next client tick. */
    static void press(KeyMapping key) {
        key.standInPress(true);
        key.standInPress(false);
        Play.tick(1);
    }
}
