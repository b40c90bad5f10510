/*
 * Serves a client request to open the modular radar map. On the server thread it finds the control
 * block linked to the seat the sender rides, builds a snapshot for it and sends it back in an
 * OpenModularRadarMapS2CPacket. The control position comes from the seat entity's persistent data,
 * or else from the block entity at the seat's position. The selected target slot is read by
 * reflection from the seat's entity data. The HUD request also calls resolveLinkedControlPos, so
 * both packets agree on which control a player may see.
 */
package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/*
 * Asks the server for a fresh modular-radar snapshot for the control block linked
 * to the seat the player is riding, and opens the map with it.
 */
public record RequestOpenModularRadarMapC2SPacket(BlockPos radarPos) {
    public static void encode(RequestOpenModularRadarMapC2SPacket msg, FriendlyByteBuf buf) {
        // A null radarPos is written as BlockPos.f_121853_, so there is always a position for
        // decode to read back.
        buf.m_130064_(msg.radarPos == null ? BlockPos.f_121853_ : msg.radarPos);
    }

    public static RequestOpenModularRadarMapC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestOpenModularRadarMapC2SPacket(buf.m_130135_());
    }

    public static void handle(RequestOpenModularRadarMapC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The lambda runs later on the main server thread, while setPacketHandled below is called
        // at once on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Level currentLevel = player.m_9236_();
            if (!(currentLevel instanceof ServerLevel level)) {
                return;
            }

            int selectedSlot = readSelectedTarget(player.m_20202_());
            // The client's radarPos only labels the empty reply; when a linked control exists, the
            // snapshot comes from the seat link instead. A reply is sent even when the player is
            // not seated, so the map still opens, just empty.
            ModularRadarSnapshot snapshot = ModularRadarSnapshot.empty(msg.radarPos);
            BlockPos controlPos = resolveLinkedControlPos(player);
            if (controlPos != null) {
                snapshot = ModularRadarSnapshotBuilder.buildModularRadarForControl(level, controlPos, selectedSlot);
            }

            ModNetworking.sendToPlayer(player, new OpenModularRadarMapS2CPacket(snapshot));
        });
        context.setPacketHandled(true);
    }

    /**
     * Public so the HUD requests can check a position against the same seat link. Returns
     * null when there is no player, no seat, or no stored Control entries.
     */
    public static BlockPos resolveLinkedControlPos(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        // Only valid while the player is riding a seat entity; there are no range/radius checks.
        Entity vehicle = player.m_20202_();
        if (!isSeatEntity(vehicle)) {
            return null;
        }

        // Seat entity data takes priority over the block entity; a block entity without the keys
        // yields null with no further fallback.
        BlockPos fromSeatData = readControlPos(vehicle.getPersistentData());
        if (fromSeatData != null) {
            return fromSeatData;
        }

        BlockEntity seatBe = player.m_9236_().m_7702_(vehicle.m_20183_());
        if (seatBe != null) {
            return readControlPos(seatBe.getPersistentData());
        }

        return null;
    }

    private static boolean isSeatEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        // Seats are detected by class name only: either the name ends in SeatEntityEntity, or it
        // contains valkyrienwarium (case-sensitive) together with seat in any case.
        String name = entity.getClass().getName();
        return name.endsWith("SeatEntityEntity")
                || (name.contains("valkyrienwarium") && name.toLowerCase(java.util.Locale.ROOT).contains("seat"));
    }

    private static BlockPos readControlPos(CompoundTag tag) {
        if (tag == null) {
            return null;
        }

        // All three keys must be present; values are floored, so a stored -3.5 becomes -4, where a
        // plain cast would give -3.
        if (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ")) {
            int x = (int) Math.floor(tag.m_128459_("ControlX"));
            int y = (int) Math.floor(tag.m_128459_("ControlY"));
            int z = (int) Math.floor(tag.m_128459_("ControlZ"));
            return new BlockPos(x, y, z);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static int readSelectedTarget(Entity vehicle) {
        if (vehicle == null) {
            return 0;
        }

        // Looks up the seat class's static DATA_SelectedTarget field on every call; any failure,
        // such as a missing class or field, returns 0, and negative slots are clamped to 0.
        try {
            Class<?> seatClass = Class.forName("net.mcreator.valkyrienwarium.entity.SeatEntityEntity");
            Object accessor = seatClass.getField("DATA_SelectedTarget").get(null);
            if (!(accessor instanceof EntityDataAccessor<?> dataAccessor)) {
                return 0;
            }
            EntityDataAccessor<Integer> intAccessor = (EntityDataAccessor<Integer>) dataAccessor;
            return Math.max(0, vehicle.m_20088_().m_135370_(intAccessor));
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
