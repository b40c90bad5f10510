/*
 * Carries the active C4 count and an announce flag from server to client, writing the count as a
 * varint before the flag. On the client's main thread it updates C4ActiveCountState and, when
 * announcing, restarts the HUD countdown.
 */
package com.weldaTo.compat;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record C4ActiveCountS2CPacket(int activeCount, boolean announce) {
	public C4ActiveCountS2CPacket {
		// This also runs for decoded packets, so a 7 arrives as 4 and a -2 as 0.
		activeCount = Math.max(0, Math.min(4, activeCount));
	}

	public C4ActiveCountS2CPacket(int activeCount) {
		this(activeCount, true);
	}

	public static void encode(C4ActiveCountS2CPacket message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.activeCount);
		buffer.writeBoolean(message.announce);
	}

	public static C4ActiveCountS2CPacket decode(FriendlyByteBuf buffer) {
		return new C4ActiveCountS2CPacket(buffer.m_130242_(), buffer.readBoolean());
	}

	public static void handle(C4ActiveCountS2CPacket message, Supplier<NetworkEvent.Context> context) {
		context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			C4ActiveCountState.update(message.activeCount);
			if (message.announce) C4ActiveCountClient.show();
		}));
		context.get().setPacketHandled(true);
	}
}
