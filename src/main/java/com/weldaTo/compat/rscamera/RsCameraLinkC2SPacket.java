/*
 * Asks the server to link a control block to an RS camera, and checks the request on the server
 * before acting. Both positions travel as packed longs. On the server thread, handle requires the
 * sender to hold, in one of the two stacks it checks, a linker item whose stored selection equals
 * the control position. The camera position must pass the level's m_46749_ check and hold an
 * RsCameraBlock. Only then is the pair recorded in RsCameraLinkSavedData and the camera's HUD
 * config pushed.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RsCameraLinkC2SPacket {
    private static final ResourceLocation LINKER_ID =
            new ResourceLocation("valkyrien_warium", "linker");
    private static final ResourceLocation MULTI_LINKER_ID =
            new ResourceLocation("valkyrien_warium", "multi_linker_tool");
    public final long controlPos;
    public final long cameraPos;
    public RsCameraLinkC2SPacket(BlockPos controlPos, BlockPos cameraPos) {
        // A null position is sent as 0L.
        this.controlPos = controlPos == null ? 0L : controlPos.m_121878_();
        this.cameraPos = cameraPos == null ? 0L : cameraPos.m_121878_();
    }

    public static void encode(RsCameraLinkC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.controlPos);
        buf.writeLong(msg.cameraPos);
    }

    public static RsCameraLinkC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraLinkC2SPacket(BlockPos.m_122022_(buf.readLong()), BlockPos.m_122022_(buf.readLong()));
    }

    /**
     * Matches either of the two linker item ids; an item with no registry key fails.
     */
    private static boolean isLinker(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (key.equals(LINKER_ID) || key.equals(MULTI_LINKER_ID));
    }

    private static boolean isLinkerSelecting(ItemStack stack, BlockPos control) {
        if (control == null || !isLinker(stack)) return false;
        CompoundTag it = stack.m_41783_();
        if (it == null) return false;
        if (!it.m_128441_("SelectedX") || !it.m_128441_("SelectedY") || !it.m_128441_("SelectedZ")) return false;
        // The selection must equal control exactly; a linker with no tag or any missing coordinate
        // never qualifies.
        return control.equals(BlockPos.m_274561_(it.m_128459_("SelectedX"), it.m_128459_("SelectedY"), it.m_128459_("SelectedZ")));
    }

    public static void handle(RsCameraLinkC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers everything to the server's main thread, where the level and saved
        // data are read and written.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            Level playerLevel = sp.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            BlockPos control = BlockPos.m_122022_(msg.controlPos);
            BlockPos camera = BlockPos.m_122022_(msg.cameraPos);

            // Every rejection below returns silently, with no reply to the client.
            if (!isLinkerSelecting(sp.m_21205_(), control) && !isLinkerSelecting(sp.m_21206_(), control)) {
                return;
            }
            if (camera == null || !level.m_46749_(camera)) {
                return;
            }

            BlockState camState = level.m_8055_(camera);
            if (!(camState.m_60734_() instanceof RsCameraBlock)) {
                return;
            }

            RsCameraLinkSavedData links = RsCameraLinkSavedData.get(level);
            links.linkCamera(control, camera);

            // Push the camera's resolved HUD config right away.
            try {
                // The push runs only when some block entity exists at the control position, and
                // any throwable from it is swallowed, so the link stays recorded even if the push
                // fails.
                BlockEntity cbe = level.m_7702_(control);
                if (cbe != null) {
                    int argb =  (cbe.getPersistentData().m_128441_("CamHudColor"))
                            ? cbe.getPersistentData().m_128451_("CamHudColor") : RsCameraHudDefaults.DEFAULT_HUD_COLOR;
                    boolean enabled = !cbe.getPersistentData().m_128441_("CamHudEnabled") || cbe.getPersistentData().m_128471_("CamHudEnabled");
                    RsCameraViewState.pushResolvedHudConfigUpdate(level, camera);
                }
            } catch (Throwable ignored) {
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
