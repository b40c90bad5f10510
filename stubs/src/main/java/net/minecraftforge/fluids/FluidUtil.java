// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;
import net.minecraftforge.registries.ForgeRegistries;

public class FluidUtil {
    /**
     * Empties a held "<ns>:<fluid>_bucket" into the block's fluid handler, or fills a held empty
     * bucket with 1000 mB from it. Returns true if fluid moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, Direction side) {
        // Forge's version works through the held item's own fluid handler, so any fluid container
        // counts, and it plays fill and empty sounds; this stub matches buckets only by registry
        // name, item ns:x_bucket to fluid ns:x, and plays no sound.
        BlockEntity be = level.m_7702_(pos);
        IFluidHandler handler = be == null ? null : be.getCapability(ForgeCapabilities.FLUID_HANDLER, side).orElse(null);
        ItemStack held = player.m_21120_(hand);
        if (handler == null || held.m_41619_()) return false;
        if (held.m_41720_() == Items.f_42446_) {
            FluidStack out = handler.drain(1000, FluidAction.SIMULATE);
            ResourceLocation fluidId = ForgeRegistries.FLUIDS.getKey(out.getFluid());
            ResourceLocation bucketId = fluidId == null ? null : new ResourceLocation(fluidId.m_135827_(), fluidId.m_135815_() + "_bucket");
            if (out.getAmount() < 1000 || bucketId == null || !ForgeRegistries.ITEMS.containsKey(bucketId)) return false;
            handler.drain(1000, FluidAction.EXECUTE);
            give(player, hand, held, new ItemStack(ForgeRegistries.ITEMS.getValue(bucketId)));
            return true;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (itemId == null || !itemId.m_135815_().endsWith("_bucket")) return false;
        ResourceLocation fluidId = new ResourceLocation(itemId.m_135827_(), itemId.m_135815_().replaceAll("_bucket$", ""));
        if (!ForgeRegistries.FLUIDS.containsKey(fluidId)) return false;
        FluidStack in = new FluidStack(ForgeRegistries.FLUIDS.getValue(fluidId), 1000);
        if (handler.fill(in, FluidAction.SIMULATE) != 1000) return false;
        handler.fill(in, FluidAction.EXECUTE);
        give(player, hand, held, new ItemStack(Items.f_42446_));
        return true;
    }

    private static void give(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        if (held.m_41613_() == 1) {
            player.m_21008_(hand, result);
            return;
        }
        held.m_41774_(1);
        if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
    }
}
