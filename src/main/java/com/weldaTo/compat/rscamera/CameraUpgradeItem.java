/*
 * Gives an item a fixed tooltip line, supplied at construction and shown in gray.
 */
package com.weldaTo.compat.rscamera;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CameraUpgradeItem extends Item {
    private final String tooltip;

    public CameraUpgradeItem(Properties properties, String tooltip) {
        super(properties);
        this.tooltip = tooltip;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag flag) {
        // The same text is appended for every stack, whatever its tag or the tooltip flag.
        tooltipComponents.add(Component.m_237113_(tooltip).m_130940_(ChatFormatting.GRAY));
    }
}
