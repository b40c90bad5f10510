/*
 * Carries a weapon block position from client to server and, on the server thread, links it to the
 * camera selected earlier on the player's cable. handle checks for a cable in the main or off
 * hand, that the weapon is within reach, and that the cable tag holds a camera selection in
 * RsCamAimPos and RsCamAimDim. It also checks that the camera block still exists with the Remote
 * Weapons Computer upgrade, and that WeaponHudService knows the weapon block. A server-side
 * debounce kept in the cable tag drops duplicate links. RsCameraAimLinkSavedData then records the
 * pair, the selection is cleared, and feedback packets go back to the player.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.weapon.WeaponHudService;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RsCameraAimLinkC2SPacket {

    private final BlockPos weaponPos;

    public RsCameraAimLinkC2SPacket(BlockPos weaponPos) {
        this.weaponPos = weaponPos;
    }

    public static void encode(RsCameraAimLinkC2SPacket msg, FriendlyByteBuf buf) {
        // The position travels as one packed long, and a null position is written as 0.
        buf.writeLong(msg.weaponPos == null ? 0L : msg.weaponPos.m_121878_());
    }

    public static RsCameraAimLinkC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraAimLinkC2SPacket(BlockPos.m_122022_(buf.readLong()));
    }

    private static boolean isCable(ItemStack stack) {
        if (stack == null) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Applies the same cable test as the client, matched by namespace and path; a null stack
        // is not a cable.
        return key != null && key.m_135827_().equals("crusty_chunks") && key.m_135815_().equals("cable");
    }

    /**
     * Reads the camera selection stored on the cable; no tag or no key means nothing is selected.
     */
    private static BlockPos readSelectedCameraPos(ItemStack held) {
        if (held == null) return null;
        CompoundTag tag = held.m_41783_();
        if (tag == null) return null;
        if (!tag.m_128441_("RsCamAimPos")) return null;
        return BlockPos.m_122022_(tag.m_128454_("RsCamAimPos"));
    }

    /**
     * This check is lenient: a missing tag, a missing key or an empty id all count as matching, so
     * only a stored id for a different dimension fails.
     */
    private static boolean sameDimension(ItemStack held, ServerLevel level) {
        CompoundTag tag = held.m_41783_();
        if (tag == null) return true;
        if (!tag.m_128441_("RsCamAimDim")) return true;
        String dim = tag.m_128461_("RsCamAimDim");
        return dim == null || dim.isEmpty() || dim.equals(level.m_46472_().m_135782_().toString());
    }

    public static void handle(RsCameraAimLinkC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued to run on the server's main thread, since it reads blocks and writes
        // saved data; the packet is marked handled right away.
        ctx.get().enqueueWork(() -> {

            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            Level playerLevel = sp.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            // Must be crusty chunks cable in either hand.
            ItemStack held = sp.m_21205_();
            if (!isCable(held)) {
                held = sp.m_21206_();
                if (!isCable(held)) return;
            }

            if (msg.weaponPos == null) return;
            // Rejects positions that fail the level's position check and weapons beyond reach with
            // a 1.5 margin.
            if (!level.m_46749_(msg.weaponPos) || !sp.canReach(msg.weaponPos, 1.5)) return;
            BlockPos cameraPos = readSelectedCameraPos(held);

            // Must select a camera first
            if (cameraPos == null || !sameDimension(held, level)) {
                Component m = Component.m_237113_("Select Position 1 (camera) first!").m_130940_(ChatFormatting.GOLD);
                ModNetworking.sendToPlayer(sp, new RsCameraLinkFeedbackS2CPacket(m, 40));
                return;
            }

            // Validate camera still exists
            BlockState camState = level.m_8055_(cameraPos);
            if (!(camState.m_60734_() instanceof RsCameraBlock)) {
                held.m_41784_().m_128473_("RsCamAimPos");
                held.m_41784_().m_128473_("RsCamAimDim");
                return;
            }

            // Camera must have Remote Weapons Computer upgrade
            BlockEntity camBe = level.m_7702_(cameraPos);
            // A missing block entity or a missing upgrade both refuse the link, but the selection
            // stays, so the player can add the upgrade and click the weapon again.
            if (!(camBe instanceof RsCameraBlockEntity rbe) || !rbe.hasRemoteWeaponsComputerUpgrade()) {
                Component m = Component.m_237113_("Remote Weapons Computer required.").m_130940_(ChatFormatting.RED);
                ModNetworking.sendToPlayer(sp, new RsCameraLinkFeedbackS2CPacket(m, 40));
                return;
            }

            // Validate weapon still exists and is a controllable weapon block
            BlockState weaponState = level.m_8055_(msg.weaponPos);
            ResourceLocation weaponId = ForgeRegistries.BLOCKS.getKey(weaponState.m_60734_());
            if (weaponId == null || !WeaponHudService.hasAbbrev(weaponId)) return;

            // The weapon block needs a block entity as well as a known id.
            BlockEntity weaponBe = level.m_7702_(msg.weaponPos);
            if (weaponBe == null) return;

            // Debounce: prevent multiple packets in the same tick / last-click spam (server side)
            long now = level.m_46467_();
            CompoundTag t = held.m_41784_();
            if (t.m_128441_("RsCamAimLastLinkTick") && t.m_128441_("RsCamAimLastWeaponPos") && t.m_128441_("RsCamAimLastCamPos")) {
                long last = t.m_128454_("RsCamAimLastLinkTick");
                if (now - last <= 2 && t.m_128454_("RsCamAimLastWeaponPos") == msg.weaponPos.m_121878_() && t.m_128454_("RsCamAimLastCamPos") == cameraPos.m_121878_()) {
                    return;
                }
            }
            t.m_128356_("RsCamAimLastLinkTick", now);
            t.m_128356_("RsCamAimLastWeaponPos", msg.weaponPos.m_121878_());
            t.m_128356_("RsCamAimLastCamPos", cameraPos.m_121878_());

            RsCameraAimLinkSavedData links = RsCameraAimLinkSavedData.get(level);
            // The earlier camera is read before link overwrites it, so "already" means the weapon
            // was linked to this same camera.
            BlockPos prevCam = links.getCameraForWeapon(msg.weaponPos);
            boolean already = prevCam != null && prevCam.equals(cameraPos);
            links.link(cameraPos, msg.weaponPos);

            // Reset cable selection
            held.m_41784_().m_128473_("RsCamAimPos");
            held.m_41784_().m_128473_("RsCamAimDim");

            // Feedback:
            // 1) Position 2 selected (only when the link changed)
            // 2) Link Succesful! (always)
            if (!already) {
                Component p2 = Component.m_237113_("Position 2 Selected!").m_130940_(ChatFormatting.GOLD);
                ModNetworking.sendToPlayer(sp, new RsCameraLinkFeedbackS2CPacket(p2, 20));
            }
            Component ok = Component.m_237113_("Link Succesful!").m_130940_(ChatFormatting.GOLD);
            ModNetworking.sendToPlayer(sp, new RsCameraLinkFeedbackS2CPacket(ok, 40));
        });
        ctx.get().setPacketHandled(true);
    }
}
