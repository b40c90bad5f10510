/*
 * Client-to-server message carrying a control node's HUD settings: position, ARGB colour, master
 * switch and element mask. encode and decode write and read the four fields in one fixed order.
 * handle runs on the server thread, where it checks the sender, the loaded position, the held
 * tool, the distance and the block before writing the values into the block entity's persistent
 * data. A failed check drops the message silently.
 */
package com.weldaTo.compat.hud;

import com.weldaTo.compat.ValkyrienSkiesHelper;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SetHudColorC2SPacket {
    private static final ResourceLocation CONTROL_SHIFTER_ID = new ResourceLocation("valkyrien_warium", "control_shifter");
    private static final ResourceLocation MULTI_CONFIGURE_ID = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    private static final ResourceLocation CONTROL_NODE_BLOCK_ID = new ResourceLocation("valkyrien_warium", "vehicle_control_node");

    private final BlockPos controlPos;
    private final int argb;
    private final boolean hudEnabled;
    private final int featureMask;

    /**
     * Three-value form; it turns every HUD element on.
     */
    public SetHudColorC2SPacket(BlockPos controlPos, int argb, boolean hudEnabled) {
        this(controlPos, argb, hudEnabled, HudFeatureConfig.ALL);
    }

    public SetHudColorC2SPacket(BlockPos controlPos, int argb, boolean hudEnabled, int featureMask) {
        this.controlPos = controlPos;
        this.argb = argb;
        this.hudEnabled = hudEnabled;
        // Sanitizing here also covers decode, so bits beyond ALL from the wire never reach the
        // block entity.
        this.featureMask = HudFeatureConfig.sanitize(featureMask);
    }

    /**
     * Field order here must match the read order in decode.
     */
    public static void encode(SetHudColorC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.controlPos);
        buf.writeInt(msg.argb);
        buf.writeBoolean(msg.hudEnabled);
        buf.writeInt(msg.featureMask);
    }

    public static SetHudColorC2SPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so this reads position, colour, switch and mask
        // in the order encode wrote them.
        return new SetHudColorC2SPacket(buf.m_130135_(), buf.readInt(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(SetHudColorC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Work is queued for the server thread; the packet is marked handled at once, before the
        // queued checks run.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            Level level = sp.m_9236_();

            // Validate basic distance and that target is a Control Node
            if (!level.m_46749_(msg.controlPos)) return;

            ItemStack main = sp.m_21205_();
            ItemStack off = sp.m_21206_();
            ResourceLocation mainId = ForgeRegistries.ITEMS.getKey(main.m_41720_());
            ResourceLocation offId = ForgeRegistries.ITEMS.getKey(off.m_41720_());
            // Either hand may hold the tool; a null registry id matches neither constant.
            boolean hasShifter = isConfigTool(mainId) || isConfigTool(offId);
            if (!hasShifter) return;
            Vec3 controlCenter = ValkyrienSkiesHelper.toWorldCoordinates(
                level,
                Vec3.m_82512_(msg.controlPos)
            );
            // The comparison uses squared distance, so 64 allows 8 blocks from the node centre,
            // measured after ValkyrienSkiesHelper converts that centre.
            if (sp.m_20182_().m_82557_(controlCenter) > 64) return;

            Block block = level.m_8055_(msg.controlPos).m_60734_();
            ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
            if (!(blockId != null && blockId.equals(CONTROL_NODE_BLOCK_ID))) return;

            BlockEntity be = level.m_7702_(msg.controlPos);
            if (be == null) return;

            int argb = msg.argb;
            // A zero alpha byte is raised to full, e.g. 0x00112233 is stored as 0xFF112233; any
            // non-zero alpha is kept.
            if ((argb >>> 24) == 0) {
                argb = 0xFF000000 | (argb & 0x00FFFFFF);
            }
            be.getPersistentData().m_128405_("HudColor", argb);
            be.getPersistentData().m_128379_("HudEnabled", msg.hudEnabled);
            be.getPersistentData().m_128405_("HudFeatureMask", msg.featureMask);
            // Marks the block entity changed, then sends a block update whose old and new state
            // are the same, since only the stored data changed.
            be.m_6596_();
            level.m_7260_(msg.controlPos, level.m_8055_(msg.controlPos), level.m_8055_(msg.controlPos), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isConfigTool(ResourceLocation id) {
        return CONTROL_SHIFTER_ID.equals(id) || MULTI_CONFIGURE_ID.equals(id);
    }
}
