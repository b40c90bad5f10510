/*
 * Lets a client ask the server for the fuel summary of one control position. On the server thread,
 * the handler checks that the player may query that control and prunes stale links. It then sums
 * the fluid in the linked tanks by fluid id, adds totals from the linked drop tanks, looks up the
 * transponder code and sends a FuelSummaryS2CPacket back to the requesting player.
 */
package com.weldaTo.compat.fuel;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.RadarTransponderFeature;
import com.weldaTo.compat.radar.RequestOpenModularRadarMapC2SPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class RequestFuelSummaryC2SPacket {
    private final long controlPosLong;

    public RequestFuelSummaryC2SPacket(BlockPos controlPos) {
        this.controlPosLong = controlPos.m_121878_();
    }

    public static void encode(RequestFuelSummaryC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.controlPosLong);
    }

    public static RequestFuelSummaryC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestFuelSummaryC2SPacket(BlockPos.m_122022_(buf.readLong()));
    }

    public static void handle(RequestFuelSummaryC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means the packet did not come from a player, so there is nothing to
            // answer.
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            BlockPos controlPos = BlockPos.m_122022_(msg.controlPosLong);
            // The control linked to the player's seat answers from any distance; any other only
            // while the player is within 48 blocks of it.
            if (!controlPos.equals(RequestOpenModularRadarMapC2SPacket.resolveLinkedControlPos(player))
                    && player.m_20275_(controlPos.m_123341_() + 0.5, controlPos.m_123342_() + 0.5, controlPos.m_123343_() + 0.5) > 48.0 * 48.0) return;

            FuelTankLinkSavedData data = FuelTankLinkSavedData.get(level);
            // Pruning first keeps links to removed tanks out of the totals and saves the cleaned
            // map.
            data.pruneInvalidFor(level, controlPos);

            Map<String, long[]> byFluid = new HashMap<>();
            long totalCapacityAll = 0L;

            for (BlockPos tp : data.getLinkedTanks(controlPos)) {
                // Unloaded tanks add neither amount nor capacity to the summary.
                if (!level.m_46805_(tp)) continue;
                BlockEntity be = level.m_7702_(tp);
                if (be == null) continue;

                LazyOptional<IFluidHandler> opt = be.getCapability(ForgeCapabilities.FLUID_HANDLER);
                if (!opt.isPresent()) continue;
                IFluidHandler handler = opt.orElse(null);
                if (handler == null) continue;

                int tanks = handler.getTanks();
                for (int i = 0; i < tanks; i++) {
                    // Every slot's capacity counts toward the total, empty ones included, while
                    // per-fluid capacity counts only slots holding that fluid.
                    totalCapacityAll += handler.getTankCapacity(i);
                    FluidStack fs = handler.getFluidInTank(i);
                    if (fs.isEmpty()) continue;

                    ResourceLocation id = ForgeRegistries.FLUIDS.getKey(fs.getFluid());
                    // An unregistered fluid falls back to its display name as the key.
                    String key = id != null ? id.toString() : fs.getDisplayName().getString();

                    long[] pair = byFluid.computeIfAbsent(key, k -> new long[]{0,0});
                    pair[0] += fs.getAmount();
                    pair[1] += handler.getTankCapacity(i); // capacity per fluid
                }
            }

            // With a single fluid, report the capacity of all tanks
            if (byFluid.size() == 1) {
                // Example: 4000 mB in one 8000 mB slot and a second empty 8000 mB slot gives the
                // fluid capacity 8000, which is replaced by the total 16000.
                long[] p = byFluid.values().iterator().next();
                p[1] = totalCapacityAll;
            }

            // External fuel: the drop tanks linked to this control's HUD
            String externalFluidId = null;
            long externalAmount = 0;
            long externalCapacity = 0;
            DropFuelTankHudLinkSavedData drops = DropFuelTankHudLinkSavedData.get(level);
            drops.pruneInvalidFor(level, controlPos);
            for (BlockPos dp : drops.getLinkedDropTanks(controlPos)) {
                if (!level.m_46805_(dp) || !(level.m_7702_(dp) instanceof DropFuelTankBlockEntity drop)) continue;
                // Each loaded drop tank adds the fixed CAPACITY_MB, whatever it holds.
                externalCapacity += DropFuelTankBlockEntity.CAPACITY_MB;
                externalAmount += drop.getFluidAmount();
                // The reported id comes from the first non-empty drop tank; amounts from other
                // tanks are added even if their fluid differs.
                if (externalFluidId == null && !drop.getFluid().isEmpty()) externalFluidId = String.valueOf(ForgeRegistries.FLUIDS.getKey(drop.getFluid().getFluid()));
            }

            // Radar transponder code for this control
            String transponderCode = RadarTransponderFeature.findLocalTransponderCode(level, controlPos);

            FuelSummaryS2CPacket reply = new FuelSummaryS2CPacket(controlPos, byFluid, totalCapacityAll, externalFluidId, externalAmount, externalCapacity, transponderCode);
            // The reply goes only to the player who asked.
            ModNetworking.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), reply);
        });
        // The packet is marked handled at once; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
