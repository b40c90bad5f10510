/*
 * Carries one control position's fuel summary from the server to the client. The summary holds
 * per-fluid amount/capacity pairs, the combined capacity of all tanks, an optional external fluid
 * source and a transponder code. encode and decode must write and read the fields in the same
 * order. handle copies the decoded values into FuelClientState's static fields on the client and
 * records the client game time of the update.
 */
package com.weldaTo.compat.fuel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FuelSummaryS2CPacket {
    private final long controlPosLong;
    private final Map<String, long[]> byFluid; // fluidId -> {amount, capacity}
    private final long totalCapacityAll; // all tanks combined
    private final String externalFluidId; // may be null
    private final long externalAmount;
    private final long externalCapacity;
    // Radar transponder
    private final String transponderCode; // empty if absent

    public FuelSummaryS2CPacket(BlockPos controlPos, Map<String, long[]> byFluid, long totalCapacityAll,
                                String externalFluidId, long externalAmount, long externalCapacity,
                                String transponderCode) {
        this.controlPosLong = controlPos.m_121878_();
        // The map is copied in the constructor, so later changes to the caller's map do not alter
        // a packet that is waiting to be encoded.
        this.byFluid = new LinkedHashMap<>(byFluid);
        this.totalCapacityAll = totalCapacityAll;
        this.externalFluidId = externalFluidId;
        this.externalAmount = externalAmount;
        this.externalCapacity = externalCapacity;
        // A null code becomes "", so encode always has a string to write.
        this.transponderCode = (transponderCode == null) ? "" : transponderCode;
    }

    public static void encode(FuelSummaryS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.controlPosLong);
        buf.writeLong(msg.totalCapacityAll);
        // The external block is written only when its capacity is positive, behind a boolean flag
        // that decode reads first. A null id is sent as "empty".
        buf.writeBoolean(msg.externalCapacity > 0);
        if (msg.externalCapacity > 0) {
            buf.m_130072_(msg.externalFluidId == null ? "empty" : msg.externalFluidId, 256);
            buf.writeLong(msg.externalAmount);
            buf.writeLong(msg.externalCapacity);
        }
        // Transponder code (empty string = no transponder)
        buf.m_130072_(msg.transponderCode, 64);
        // The entry count goes first so decode knows how many id/amount/capacity triples follow.
        buf.writeInt(msg.byFluid.size());
        for (Map.Entry<String, long[]> e : msg.byFluid.entrySet()) {
            buf.m_130072_(e.getKey(), 256);
            buf.writeLong(e.getValue()[0]);
            buf.writeLong(e.getValue()[1]);
        }
    }

    public static FuelSummaryS2CPacket decode(FriendlyByteBuf buf) {
        BlockPos controlPos = BlockPos.m_122022_(buf.readLong());
        long totalCapAll = buf.readLong();
        boolean hasExternal = buf.readBoolean();
        // With no external block, decode produces id "empty" and zero amounts, so the client sees
        // "empty" rather than null.
        String extId = "empty";
        long extAmt = 0, extCap = 0;
        if (hasExternal) {
            extId = buf.m_130136_(256);
            extAmt = buf.readLong();
            extCap = buf.readLong();
        }
        // The transponder code is read between the external block and the fluid map, matching
        // encode.
        String transponderCode = buf.m_130136_(64);
        int n = buf.readInt();
        Map<String, long[]> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String key = buf.m_130136_(256);
            long amt = buf.readLong();
            long cap = buf.readLong();
            map.put(key, new long[]{amt, cap});
        }
        return new FuelSummaryS2CPacket(controlPos, map, totalCapAll, extId, extAmt, extCap, transponderCode);
    }

    public static void handle(FuelSummaryS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the update onto the main thread, and DistExecutor runs the body only
        // on the client distribution.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            FuelClientState.lastControlPos = BlockPos.m_122022_(msg.controlPosLong);
            // The old summary is cleared before putAll, so fluids missing from this packet
            // disappear instead of keeping stale values.
            FuelClientState.lastSummary.clear();
            FuelClientState.totalCapacityAll = msg.totalCapacityAll;
            FuelClientState.externalFluidId = msg.externalFluidId;
            FuelClientState.externalAmount = msg.externalAmount;
            FuelClientState.externalCapacity = msg.externalCapacity;
            FuelClientState.transponderCode = msg.transponderCode;
            FuelClientState.lastSummary.putAll(msg.byFluid);
            // Record the local game time of this update
            Minecraft mc = Minecraft.m_91087_();
            // With no client level loaded, lastUpdateGameTime keeps its previous value.
            if (mc.f_91073_ != null) {
                FuelClientState.lastUpdateGameTime = mc.f_91073_.m_46467_();
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
