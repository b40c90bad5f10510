/*
 * Lets a player holding a crusty_chunks cable in either hand record an RsCameraBlock position on
 * that cable stack. The packed position, the dimension name and the selection tick go into the
 * stack's tag. The server checks the sender, the held item and the block at the position before
 * writing anything. It drops a repeat of the same selection inside a short window, then sends a
 * gold feedback text to the player.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RsCameraAimSelectC2SPacket {
    private final BlockPos cameraPos;

    public RsCameraAimSelectC2SPacket(BlockPos cameraPos) {
        this.cameraPos = cameraPos;
    }

    public static void encode(RsCameraAimSelectC2SPacket msg, FriendlyByteBuf buf) {
        // The position travels as one long, and a null position is written as 0L, so decode always
        // builds a position from some long.
        buf.writeLong(msg.cameraPos == null ? 0L : msg.cameraPos.m_121878_());
    }

    public static RsCameraAimSelectC2SPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = BlockPos.m_122022_(buf.readLong());
        return new RsCameraAimSelectC2SPacket(pos);
    }

    /**
     * Returns true only for a stack whose item's registry key is crusty_chunks:cable; a null stack
     * or an unregistered item gives false.
     */
    private static boolean isCable(ItemStack stack) {
        if (stack == null) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.m_135827_().equals("crusty_chunks") && key.m_135815_().equals("cable");
    }

    public static void handle(RsCameraAimSelectC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            Level currentLevel = sp.m_9236_();
            if (!(currentLevel instanceof ServerLevel level)) return;

            // Prefer main hand cable, but accept off hand as well.
            ItemStack held = sp.m_21205_();
            // The off hand is tried only when the main hand fails the check, so a cable in the
            // main hand always wins.
            if (!isCable(held)) held = sp.m_21206_();
            if (!isCable(held)) return;
            if (msg.cameraPos == null) return;
            if (!level.m_46749_(msg.cameraPos)) return;
            if (!(level.m_8055_(msg.cameraPos).m_60734_() instanceof RsCameraBlock)) return;

            // Ignore a repeated selection of the same camera within two ticks.
            CompoundTag tag = held.m_41784_();
            long now = level.m_46467_();
            // Example: a selection stamped at tick 100 for the same packed position is ignored at
            // ticks 100 to 102 and accepted from 103. A different position, a different stored
            // dimension or no stored tick lets it through.
            if (tag.m_128441_("RsCamAimLastSelTick")) {
                long last = tag.m_128454_("RsCamAimLastSelTick");
                if (now - last <= 2L && tag.m_128441_("RsCamAimPos") && tag.m_128454_("RsCamAimPos") == msg.cameraPos.m_121878_()) {
                    String dim0 = tag.m_128461_("RsCamAimDim");
                    String dim1 = level.m_46472_().m_135782_().toString();
                    if (dim0 == null || dim0.isEmpty() || dim0.equals(dim1)) {
                        return;
                    }
                }
            }
            // The tick is stamped only for accepted selections, so the window counts from the last
            // accepted one, not from the last packet.
            tag.m_128356_("RsCamAimLastSelTick", now);

            held.m_41784_().m_128356_("RsCamAimPos", msg.cameraPos.m_121878_());
            held.m_41784_().m_128359_("RsCamAimDim", level.m_46472_().m_135782_().toString());
            Component text = Component.m_237113_("Position 1 Selected!").m_130940_(net.minecraft.ChatFormatting.GOLD);
            ModNetworking.sendToPlayer(sp, new RsCameraLinkFeedbackS2CPacket(text, 40));
        });
        ctx.get().setPacketHandled(true);
    }
}
