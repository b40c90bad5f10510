/*
 * Lets the crusty_chunks paint tool swap a supported block for its colored variant, or for the
 * uncolored original when the tool's color is "remove". The handler reads the tool's Color and
 * Fluid tags and asks targetFor for the replacement id. On the server it then replaces the block,
 * keeping block-state properties whose names match through copySharedProperties and copyProperty,
 * and reloads any saved block-entity data into the new block's entity. Each repaint uses one unit
 * of Fluid and plays particles and a sound.
 */
package com.weldaTo.compat;

import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge bus, so the static subscriber below is picked up without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ColoredBlockPaintHandler {
    private static final ResourceLocation PAINT_TOOL = new ResourceLocation("crusty_chunks", "paint_tool");
    /**
     * The sixteen color names accepted from the tool's Color tag; any other value except "remove"
     * makes the handler ignore the click.
     */
    private static final Set<String> COLORS = Set.of("black", "blue", "brown", "cyan", "gray", "green",
            "light_blue", "light_gray", "lime", "magenta", "orange", "pink", "purple", "red", "white", "yellow");

    private ColoredBlockPaintHandler() {}

    /**
     * HIGHEST priority puts the cancellation below in place before lower-priority listeners see
     * the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack paintGun = event.getItemStack();
        if (!PAINT_TOOL.equals(ForgeRegistries.ITEMS.getKey(paintGun.m_41720_()))) return;

        // This tag supplies both the color and the Fluid amount that is decremented at the end.
        CompoundTag toolTag = paintGun.m_41784_();
        // Lower-casing with Locale.ROOT makes "Red" or "RED" match "red" whatever the system
        // locale is.
        String color = toolTag.m_128461_("Color").toLowerCase(Locale.ROOT);
        if (!COLORS.contains(color) && !"remove".equals(color)) return;
        // At least one whole unit of Fluid is needed; with 0.5 left the click passes through to
        // normal handling.
        if (toolTag.m_128459_("Fluid") < 1.0D) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState oldState = level.m_8055_(pos);
        ResourceLocation oldId = ForgeRegistries.BLOCKS.getKey(oldState.m_60734_());
        ResourceLocation targetId = targetFor(oldId, color);
        // A null target means the block is in no supported family, so the click is left untouched.
        if (targetId == null) return;

        Block targetBlock = ForgeRegistries.BLOCKS.getValue(targetId);
        // Covers an unregistered target id, or a block already in the target form (painting a red
        // block red). The click is still consumed, but no Fluid is spent and nothing changes.
        if (targetBlock == null || targetBlock == oldState.m_60734_()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        event.setCanceled(true);
        // Canceled on both sides so client and server agree; only the server goes past the next
        // line and changes the world.
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) return;

        // Block-entity data is saved before the block is replaced, because the old entity is gone
        // after setBlock.
        BlockEntity oldEntity = level.m_7702_(pos);
        CompoundTag blockEntityData = oldEntity == null ? null : oldEntity.m_187482_();
        // Starts from the target's default state and copies same-named properties; a source
        // facing=north carries over if the target also declares facing.
        BlockState targetState = copySharedProperties(oldState, targetBlock.m_49966_());
        level.m_7731_(pos, targetState, 3);
        if (blockEntityData != null) {
            // Looks up the entity created for the new block; if the target block has none, the
            // saved data is dropped.
            BlockEntity targetEntity = level.m_7702_(pos);
            if (targetEntity != null) {
                targetEntity.m_142466_(blockEntityData);
                targetEntity.m_6596_();
            }
        }
        // One unit per repaint: 3.0 becomes 2.0, and below 1.0 the check above refuses further
        // use.
        toolTag.m_128347_("Fluid", toolTag.m_128459_("Fluid") - 1.0D);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D, 5, 0.3D, 0.3D, 0.3D, 0.0D);
        }
        // Pitch is 0.7 plus a random float scaled by 0.3, so it falls between 0.7 and about 1.0.
        level.m_5594_(null, pos, SoundEvents.f_12290_, SoundSource.BLOCKS, 1.0F,
                0.7F + level.m_213780_().m_188501_() * 0.3F);
    }

    /**
     * Each family is recognised by its uncolored original id or by any wariumtactics id ending in
     * the family suffix, so colored blocks can be repainted directly.
     * valkyrien_warium:vertical_wing with "red" gives wariumtactics:red_vertical_stabilizer, and
     * wariumtactics:blue_slab_stabilizer with "remove" gives valkyrien_warium:slab_stabilizer.
     */
    private static ResourceLocation targetFor(ResourceLocation oldId, String color) {
        if (oldId == null) return null;
        String namespace = oldId.m_135827_();
        String path = oldId.m_135815_();
        String family = null;
        if (("valkyrien_warium".equals(namespace) && "encased_rotorshaft".equals(path))
                || ("wariumtactics".equals(namespace) && path.endsWith("_encased_rotorshaft"))) family = "encased_rotorshaft";
        else if (("valkyrien_warium".equals(namespace) && "vertical_wing".equals(path))
                || ("wariumtactics".equals(namespace) && path.endsWith("_vertical_stabilizer"))) family = "vertical_stabilizer";
        else if (("valkyrien_warium".equals(namespace) && "horizontal_stabilizer".equals(path))
                || ("wariumtactics".equals(namespace) && path.endsWith("_horizontal_stabilizer"))) family = "horizontal_stabilizer";
        else if (("valkyrien_warium".equals(namespace) && "slab_stabilizer".equals(path))
                || ("wariumtactics".equals(namespace) && path.endsWith("_slab_stabilizer"))) family = "slab_stabilizer";
        else if (("crusty_chunks".equals(namespace) && "countermeasure_dispenser".equals(path))
                || ("wariumtactics".equals(namespace) && path.endsWith("_countermeasure_dispenser"))) family = "countermeasure_dispenser";
        else if (("crusty_chunks".equals(namespace) && "offset_era_4".equals(path))
                || ("wariumtactics".equals(namespace) && path.startsWith("offset_era_"))) {
            // offset_era is special-cased: "green" maps to the original
            // crusty_chunks:offset_era_4, "remove" to wariumtactics:offset_era_steel, and other
            // colors to wariumtactics:offset_era_<color>, such as offset_era_red.
            if ("green".equals(color)) return new ResourceLocation("crusty_chunks", "offset_era_4");
            return new ResourceLocation("wariumtactics", "offset_era_" + ("remove".equals(color) ? "steel" : color));
        }
        if (family == null) return null;
        if ("remove".equals(color)) {
            return switch (family) {
                case "vertical_stabilizer" -> new ResourceLocation("valkyrien_warium", "vertical_wing");
                // These three originals share the family name; the vertical stabilizer's original
                // is named vertical_wing instead.
                case "encased_rotorshaft", "horizontal_stabilizer", "slab_stabilizer" -> new ResourceLocation("valkyrien_warium", family);
                case "countermeasure_dispenser" -> new ResourceLocation("crusty_chunks", family);
                default -> null;
            };
        }
        // "light_blue" with encased_rotorshaft gives wariumtactics:light_blue_encased_rotorshaft;
        // the caller checks whether that id is registered.
        return new ResourceLocation("wariumtactics", color + "_" + family);
    }

    /**
     * Properties are matched by name, so two blocks' separate Property objects can line up; source
     * properties with no same-named property on the target are skipped.
     */
    private static BlockState copySharedProperties(BlockState source, BlockState target) {
        BlockState result = target;
        for (Property<?> sourceProperty : source.m_61147_()) {
            Property<?> targetProperty = target.m_60734_().m_49965_().m_61081_(sourceProperty.m_61708_());
            if (targetProperty == null) continue;
            // Each copy builds on the previous result, so all matching properties accumulate.
            result = copyProperty(source, result, sourceProperty, targetProperty);
        }
        return result;
    }

    /**
     * The value crosses over as a string, serialized by the source property and parsed by the
     * target's. If the target can't parse it, such as facing=up on a block that allows only
     * horizontal facings, the state comes back unchanged.
     */
    private static <T extends Comparable<T>, U extends Comparable<U>> BlockState copyProperty(
            BlockState source, BlockState target, Property<T> sourceProperty, Property<U> targetProperty) {
        String serialized = sourceProperty.m_6940_(source.m_61143_(sourceProperty));
        return targetProperty.m_6215_(serialized)
                .map(value -> target.m_61124_(targetProperty, value))
                .orElse(target);
    }
}
