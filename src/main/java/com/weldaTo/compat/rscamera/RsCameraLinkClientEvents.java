/*
 * Watches right-clicks on the client and, when a linker item carrying a selected control position
 * is used on an RS camera block, sends an RsCameraLinkC2SPacket for that control and the clicked
 * camera. It only reads the selection and never verifies it. The server handler re-checks the held
 * item, the selection and the camera block before linking.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraLinkClientEvents {
    private static final ResourceLocation LINKER_ID = new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID = new ResourceLocation("valkyrien_warium", "multi_linker_tool");

    private static boolean isLinker(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (key.equals(LINKER_ID) || key.equals(MULTI_LINKER_ID));
    }

    private static BlockPos readSelectedControlPos(ItemStack held) {
        CompoundTag it = held.m_41783_();
        if (it == null) return null;
        // All three coordinates must be present; a linker with no selection yet sends nothing.
        if (!it.m_128441_("SelectedX") || !it.m_128441_("SelectedY") || !it.m_128441_("SelectedZ")) return null;
        return BlockPos.m_274561_(it.m_128459_("SelectedX"), it.m_128459_("SelectedY"), it.m_128459_("SelectedZ"));
    }

    /**
     * Registered at lowest priority, and it neither cancels the event nor changes its result.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        // Events for the other hand return here, so one click sends at most one packet.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        Level level = e.getLevel();
        if (!level.m_5776_()) return;

        ItemStack held = e.getItemStack();
        if (!isLinker(held)) return;

        BlockPos cameraPos = e.getPos();
        BlockState clicked = level.m_8055_(cameraPos);
        if (!(clicked.m_60734_() instanceof RsCameraBlock)) return;

        BlockPos control = readSelectedControlPos(held);
        if (control == null) return;

        ModNetworking.INSTANCE.sendToServer(new RsCameraLinkC2SPacket(control, cameraPos));
    }
}
