/*
 * Turns a directional slab into an autocannon ammo drum that holds one kind of round, with the
 * count and type kept in its block entity's Forge persistent data under "Ammo" and "AmmoType".
 * Right-clicking with a known round item loads as many as fit. Right-clicking with an empty main
 * hand takes one round back out as a dropped item. Every change goes through writeAmmo, showAmmo
 * and playReloadSound, so the stored data, the player's action-bar readout and the sound stay in
 * step. Capacity for each type and slab state comes from AutocannonDrumAmmoPool.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.compat.AutocannonDrumAmmoPool;

import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class AutocannonDrumSlabBlock extends DirectionalSlabBlock implements EntityBlock {
    public AutocannonDrumSlabBlock() {
        // Hardness 1 and blast resistance 10. The block does not occlude neighbours, and it drops
        // only when broken with the correct tool.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_56743_)
                .m_60913_(1.0f, 10.0f)
                .m_60955_()
                .m_60999_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled, so the off-hand pass of the same click cannot load or
        // unload a second time.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21205_();
        AmmoEntry entry = ammoEntry(held.m_41720_());
        String storedType = blockEntity.getPersistentData().m_128461_("AmmoType");
        // Ammo is stored as a double. Here it is floored and clamped at zero, so a missing tag
        // (read as 0) or a negative value counts as empty.
        int storedAmmo = Math.max(0, (int) Math.floor(blockEntity.getPersistentData().m_128459_("Ammo")));

        // A held item that is not a round can only unload, and only on the server with an empty
        // hand. A stored type with no matching item falls through to PASS.
        if (entry == null) {
            if (held.m_41619_() && storedAmmo > 0 && !level.f_46443_) {
                Item unloadItem = itemForAmmoType(storedType);
                if (unloadItem != null) {
                    ItemEntity dropped = new ItemEntity(
                            level,
                            pos.m_123341_() + 0.5D,
                            pos.m_123342_() + 0.75D,
                            pos.m_123343_() + 0.5D,
                            new ItemStack(unloadItem));
                    // Gives the dropped round the standard pickup delay.
                    dropped.m_32060_();
                    level.m_7967_(dropped);

                    // One round comes out per click; reaching zero makes writeAmmo reset the type
                    // to "Null".
                    writeAmmo(level, pos, state, blockEntity, storedType, storedAmmo - 1);
                    showAmmo(player, storedType, storedAmmo - 1,
                            AutocannonDrumAmmoPool.slabCapacityForAmmoType(storedType, state));
                    playReloadSound(level, pos);
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        }

        // An empty string (no tag yet) or "Null" (an emptied drum) accepts any type; otherwise
        // only the stored type may be added.
        if (!storedType.isEmpty() && !"Null".equals(storedType) && !storedType.equals(entry.ammoType())) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("Different ammunition type loaded"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        int capacity = AutocannonDrumAmmoPool.slabCapacityForAmmoType(entry.ammoType(), state);
        // Takes as much of the held stack as fits. For example, capacity 40 with 35 stored and 16
        // held gives 5, while a full or overfull drum gives 0.
        int accepted = Math.min(held.m_41613_(), Math.max(0, capacity - storedAmmo));
        // When nothing fits, the current count is only shown, so the player sees the drum is full.
        if (accepted <= 0) {
            if (!level.f_46443_) {
                showAmmo(player, entry.ammoType(), storedAmmo, capacity);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (!level.f_46443_) {
            // Creative players keep their stack while the drum still fills.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(accepted);
            }

            int updatedAmmo = storedAmmo + accepted;
            writeAmmo(level, pos, state, blockEntity, entry.ammoType(), updatedAmmo);
            showAmmo(player, entry.ammoType(), updatedAmmo, capacity);
            playReloadSound(level, pos);
        }

        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Single write path for ammo state. It clamps negatives to zero and sets the type to "Null" at
     * zero so the next load may use any type. It then marks the entity for saving and sends a
     * block update with flag 3 so clients and neighbours see the change.
     */
    private static void writeAmmo(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, String ammoType, int ammo) {
        int clamped = Math.max(0, ammo);
        blockEntity.getPersistentData().m_128347_("Ammo", clamped);
        blockEntity.getPersistentData().m_128359_("AmmoType", clamped == 0 ? "Null" : ammoType);
        blockEntity.m_6596_();
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * Shows an action-bar readout such as "Large 12/40", with the type in dark red and the counts
     * in gold.
     */
    private static void showAmmo(Player player, String ammoType, int ammo, int capacity) {
        Component message = Component.m_237113_(ammoType + " ")
                .m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(Integer.toString(ammo)).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_("/").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(Integer.toString(capacity)).m_130940_(ChatFormatting.GOLD));
        player.m_5661_(message, true);
    }

    private static void playReloadSound(Level level, BlockPos pos) {
        // A null player plays the sound for everyone nearby, including the one who clicked; volume
        // is 3 and pitch 2.
        level.m_5594_(null, pos, SoundEvents.f_12028_, SoundSource.NEUTRAL, 3.0f, 2.0f);
    }

    /**
     * Maps five round items to type strings. itemForAmmoType must stay its exact inverse so that
     * an unloaded round is the same item that was loaded.
     */
    private static AmmoEntry ammoEntry(Item item) {
        if (item == CrustyChunksModItems.HUGE_BULLET.get()) {
            return new AmmoEntry("Small");
        }
        if (item == CrustyChunksModItems.HUGE_HE_BULLET.get()) {
            return new AmmoEntry("SmallHE");
        }
        if (item == CrustyChunksModItems.SMALL_SHELL.get()) {
            return new AmmoEntry("Large");
        }
        if (item == CrustyChunksModItems.SMALL_FLAK_SHELL.get()) {
            return new AmmoEntry("LargePF");
        }
        if (item == CrustyChunksModItems.SMALL_AP_SHELL.get()) {
            return new AmmoEntry("LargeAP");
        }
        return null;
    }

    /**
     * Unknown types, including "Null" and "", give null, which stops unloading.
     */
    private static Item itemForAmmoType(String ammoType) {
        return switch (ammoType) {
            case "Small" -> CrustyChunksModItems.HUGE_BULLET.get();
            case "SmallHE" -> CrustyChunksModItems.HUGE_HE_BULLET.get();
            case "Large" -> CrustyChunksModItems.SMALL_SHELL.get();
            case "LargePF" -> CrustyChunksModItems.SMALL_FLAK_SHELL.get();
            case "LargeAP" -> CrustyChunksModItems.SMALL_AP_SHELL.get();
            default -> null;
        };
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every slab gets the dedicated block entity; the chunk-load migration in that class
        // replaces block entities of other types found on these slabs.
        return new AutocannonDrumSlabBlockEntity(pos, state);
    }

    /**
     * Carries the ammo type string for a held round item.
     */
    private record AmmoEntry(String ammoType) {
    }
}
