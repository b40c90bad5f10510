// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.standin.StandInHost;

/**
 * Delivers in this JVM: each message is encoded to a buffer, decoded again and handed to its handler.
 * Client-to-server messages come from StandInHost.clientPlayer(); a message to a player reaches the
 * client only if that player is StandInHost.clientPlayer(). A side that refused the channel's version gets nothing.
 */
public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final boolean clientAccepts, serverAccepts;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, boolean clientAccepts, boolean serverAccepts) {
        this.name = name; this.clientAccepts = clientAccepts; this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> m : messages.values())
            if (m.id() == id) throw new IllegalArgumentException("Message id " + id + " used twice on " + name);
        messages.put(type, new Message<>(id, encoder, decoder, handler));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id); }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = StandInHost.clientPlayer();
        Message<M> m = lookup(message);
        // Unlike Forge, which sends to every player in the target, this stub delivers only to the
        // player whose client is this JVM; any other player in the list gets nothing.
        if (sender != null && serverAccepts) deliver(m, message, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = lookup(message);
        ServerPlayer client = StandInHost.clientPlayer();
        for (ServerPlayer p : target.players())
            if (p != null && p == client && clientAccepts) deliver(m, message, null);
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        return m;
    }

    private static <M> void deliver(Message<M> m, M message, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(message, buf);
        M received = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.handler().accept(received, () -> context);
    }

    /** Host: the registered message classes in registration order. */
    public List<Class<?>> standInMessages() { return new ArrayList<>(messages.keySet()); }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) { this.channel = channel; this.type = type; this.id = id; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /**
         * Forge would run this handler later on the main thread and mark the packet handled; this
         * stub stores it as given, and deliver calls it at once on the sending thread.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { this.handler = handler; return this; }

        public void add() { channel.registerMessage(id, type, encoder, decoder, handler); }
    }
}
