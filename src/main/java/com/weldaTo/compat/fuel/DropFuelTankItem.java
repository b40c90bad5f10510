/*
 * Places the drop fuel tank block and adds a tooltip read from the stack's BlockEntityTag, the
 * compound that DropFuelTankBlockEntity.toItemStack fills.
 */
package com.weldaTo.compat.fuel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public class DropFuelTankItem extends BlockItem {
    public DropFuelTankItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag beTag = stack.m_41737_("BlockEntityTag");
        // Stacks without the tag or without a fluidTank compound get no fuel lines, while an empty
        // stored tank shows Fuel: 0mB.
        if (beTag != null && beTag.m_128425_("fluidTank", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            // A temporary FluidTank at the block's capacity decodes the stored compound, so a
            // stack holding 1500 mB shows Fuel: 1500mB and the fluid's display name.
            FluidTank tmp =
                    new FluidTank(DropFuelTankBlockEntity.CAPACITY_MB);
            tmp.readFromNBT(beTag.m_128469_("fluidTank"));
            FluidStack fluidStack = tmp.getFluid();
            if (!fluidStack.isEmpty()) {
                tooltip.add(Component.m_237113_("Fuel: " + fluidStack.getAmount() + "mB"));
                tooltip.add(Component.m_237113_("Type: " + fluidStack.getDisplayName().getString()));
            } else {
                tooltip.add(Component.m_237113_("Fuel: 0mB"));
            }
        }
        // The inherited tooltip lines follow the fuel lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
