/*
 * Extends the fuel hose connection procedure so two clicks can link a fuel tank input to a drop
 * fuel tank. The first click, on a fuel tank input, stores its coordinates and a selection flag in
 * the hose's tag. A later click on a drop fuel tank within 25 blocks on every axis writes the
 * offset into the tank's block entity, records the link in DropTankLinkSavedData, damages the hose
 * and clears the selection. A pending selection with the tank out of range is cancelled and
 * cleared; any other click runs the original procedure.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.fuel.DropTankLinkSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.crustychunks.procedures.HoseConnectionProcedure", remap = false)
public class FuelHoseDropTankLinkMixin {
    /**
     * The selection is tracked by a flag apart from the coordinates, because clearSelection resets
     * them to zero and an input at 0,0,0 would otherwise look unselected.
     */
    private static final String WT_SELECTED_INPUT = "WT_SelectedFuelInput";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void wariumtactics$extendFuelHose(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        ItemStack itemstack,
        CallbackInfo ci
    ) {
        if (entity == null || itemstack == null) {
            return;
        }

        ResourceLocation hoseId = ForgeRegistries.ITEMS.getKey(itemstack.m_41720_());
        // Only the fuel hose item is handled; any other item reaching this procedure goes through
        // the original unchanged.
        if (hoseId == null || !hoseId.toString().equals("crusty_chunks:fuel_hose")) {
            return;
        }

        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState clicked = world.m_8055_(pos);
        ResourceLocation clickedBlockId = ForgeRegistries.BLOCKS.getKey(clicked.m_60734_());
        boolean isFuelInput = clickedBlockId != null && clickedBlockId.toString().equals("crusty_chunks:fuel_tank_input");
        boolean isDropTank = clickedBlockId != null && clickedBlockId.toString().equals("wariumtactics:drop_fuel_tank");

        CompoundTag tag = itemstack.m_41784_();

        // Without a pending selection, only a fuel tank input is accepted; the selection is stored
        // and the original procedure is cancelled for this click.
        if (!tag.m_128471_(WT_SELECTED_INPUT)) {
            if (!isFuelInput) {
                return;
            }

            tag.m_128347_("SelectedX", x);
            tag.m_128347_("SelectedY", y);
            tag.m_128347_("SelectedZ", z);
            tag.m_128379_(WT_SELECTED_INPUT, true);

            if (entity instanceof Player player && !player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_("Position 1 Selected!"), true);
            }

            if (world instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, x + 0.5D, y + 0.5D, z + 0.5D, 12, 0.25D, 0.25D, 0.25D, 0.0D);
            }

            playClick(world, x, y, z);
            ci.cancel();
            return;
        }

        // With a selection pending, a click on anything but a drop fuel tank keeps the selection
        // and falls through to the original procedure.
        if (!isDropTank) {
            return;
        }

        double sx = tag.m_128459_("SelectedX");
        double sy = tag.m_128459_("SelectedY");
        double sz = tag.m_128459_("SelectedZ");

        // The range is checked per axis: an input at (0,64,0) and a tank at (20,64,-20) pass,
        // while a tank at (26,64,0) fails and the selection is cleared.
        if (Math.abs(sx - x) > 25.0D || Math.abs(sy - y) > 25.0D || Math.abs(sz - z) > 25.0D) {
            if (entity instanceof Player player && !player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_("Selected fuel input is too far away."), true);
            }
            playClick(world, x, y, z);
            clearSelection(tag);
            ci.cancel();
            return;
        }

        BlockEntity blockEntity = world.m_7702_(pos);
        if (blockEntity != null) {
            // Stores the offset from input to tank; a tank at x=10 and an input at x=4 give
            // ConnectionX 6.
            blockEntity.getPersistentData().m_128347_("ConnectionX", x - sx);
            blockEntity.getPersistentData().m_128347_("ConnectionY", y - sy);
            blockEntity.getPersistentData().m_128347_("ConnectionZ", z - sz);
            blockEntity.getPersistentData().m_128359_("WT_ConnectionKind", "fuel_input");
        }

        if (world instanceof ServerLevel serverLevel) {
            // The saved link is keyed by the block position of the stored input coordinates, and
            // pruneInvalid runs after each new link so entries for tanks without a block entity
            // are dropped.
            BlockPos inputPos = BlockPos.m_274561_(sx, sy, sz);
            DropTankLinkSavedData dropTankData = DropTankLinkSavedData.get(serverLevel);
            dropTankData.link(inputPos, pos);
            dropTankData.pruneInvalid(serverLevel);
        }

        if (world instanceof Level level && !level.f_46443_) {
            level.m_7260_(pos, clicked, clicked, 3);
        }

        if (entity instanceof Player player && !player.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_("Link Successful!"), true);
        }

        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, x + 0.5D, y + 0.5D, z + 0.5D, 25, 0.25D, 0.25D, 0.25D, 0.0D);
        }

        playClick(world, x, y, z);

        if (entity instanceof LivingEntity livingEntity) {
            // Costs the hose one point of durability; the break callback does nothing.
            itemstack.m_41622_(1, livingEntity, broken -> {});
        }

        // Clearing runs only after a successful link, so a failed lookup above still leaves the
        // hose ready for the next tank click.
        clearSelection(tag);
        ci.cancel();
    }

    private static void clearSelection(CompoundTag tag) {
        tag.m_128347_("SelectedX", 0.0D);
        tag.m_128347_("SelectedY", 0.0D);
        tag.m_128347_("SelectedZ", 0.0D);
        tag.m_128379_(WT_SELECTED_INPUT, false);
    }

    private static void playClick(LevelAccessor world, double x, double y, double z) {
        if (!(world instanceof Level level)) {
            return;
        }

        // The lever click sound is looked up by id, and nothing plays if the registry lacks it.
        SoundEvent click = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "block.lever.click"));
        if (click == null) {
            return;
        }

        BlockPos pos = BlockPos.m_274561_(x, y, z);

        // On the server the sound is played from the level with no excluded player; on a client it
        // is played locally.
        if (!level.f_46443_) {
            level.m_5594_(null, pos, click, SoundSource.NEUTRAL, 1.0F, 1.0F);
        } else {
            level.m_7785_(x, y, z, click, SoundSource.NEUTRAL, 1.0F, 1.0F, false);
        }
    }
}
