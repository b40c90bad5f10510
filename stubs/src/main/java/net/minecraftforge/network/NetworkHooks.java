// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.standin.StandInHost;

public class NetworkHooks {
    private static int lastId;

    /** The spawn message of an entity; both sides share the world here, so it only names the entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new SpawnEntity(entity); }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens the provider's menu for the player on the server; if the player is this JVM's client,
     * builds the client menu from the extra data and shows its screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        int id = lastId = lastId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (player != StandInHost.clientPlayer()) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        MenuType<?> type = menu.m_6772_();
        Inventory inventory = Minecraft.m_91087_().f_91074_.m_150109_();
        AbstractContainerMenu clientMenu = type instanceof IForgeMenuType<?> forgeType
                ? forgeType.create(id, inventory, buf) : type.m_39985_(id, inventory);
        MenuScreens.standInOpen(type, clientMenu, provider.m_5446_());
        // The menu's data slots reach the client after its screen opened, as the packets that follow the open one.
        menu.standInRemote = clientMenu;
        menu.m_38946_();
    }
}
