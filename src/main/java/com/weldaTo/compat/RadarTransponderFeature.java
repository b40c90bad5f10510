/*
 * Lets players give a supported radar block a transponder code, and lets the client ask whether a
 * target carries the same code as its own side. On the server, right-clicking such a radar with a
 * configure tool cancels the normal interaction and opens a TransponderMenu that holds the radar
 * position. The client screen then sends ReqCodeC2S and SetCodeC2S, and the server acts on them
 * only for the radar whose menu the sender has open. Codes are sanitized and stored in the block
 * entity's persistent data, and copied into a ship-id map when the valkyrienskies mod id is
 * loaded. CheckIffC2S looks up both codes, first in that map and then by scanning nearby radars,
 * and answers with IffResultS2C; client code receives the replies through the ClientBridge sinks.
 */
package com.weldaTo.compat;

import com.weldaTo.compat.radar.ModularRadarSnapshotBuilder;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Radar transponder codes and IFF checks.
 * Players set a transponder code on supported radar blocks with a configure tool;
 * IFF checks compare the local code with the code found around a target.
 */
public final class RadarTransponderFeature {
    /**
     * Every member is static; the private constructor stops instances from being created.
     */
    private RadarTransponderFeature() {
    }

    // Supported radar blocks (by registry ID)
    public static final ResourceLocation VS_WARIUM_SMALL_RADAR =
            new ResourceLocation("valkyrien_warium", "small_radar");
    public static final ResourceLocation VS_WARIUM_MODULAR_CORE =
            new ResourceLocation("valkyrien_warium", "modular_radar_core");

    /**
     * These four radar IDs are the only blocks isSupportedRadarBlock accepts, so supporting
     * another radar means adding a constant and a clause there.
     */
    public static final ResourceLocation CC_SMALL_RADAR =
            new ResourceLocation("crusty_chunks", "small_radar");
    public static final ResourceLocation CC_MODULAR_CORE =
            new ResourceLocation("crusty_chunks", "modular_radar_core");

    // Tool items -- The values here are used to match the Item registry ID.
    private static final ResourceLocation CONFIG_TOOL_1 =
            new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    /**
     * Exact-match tool IDs; isConfigureTool also accepts unlisted items by namespace and path
     * words, so an item can count as a tool without appearing here.
     */
    private static final ResourceLocation CONFIG_TOOL_2 =
            new ResourceLocation("valkyrien_warium", "tool_configurer");
    private static final ResourceLocation CONFIG_TOOL_3 =
            new ResourceLocation("valkyrien_warium", "control_shifter");

    // Seat entity class name
    private static final String SEAT_CLASS =
            "net.mcreator.valkyrienwarium.entity.SeatEntityEntity";

    // Store the transponder code in each radar's persistent storage.
    public static final String NBT_TRANSPONDER_CODE = "wariumtactics_transponder_code";

    // Ship -> transponder code mapping (server-side)
    private static final ConcurrentMap<Long, String> SHIP_TRANSPONDER = new ConcurrentHashMap<>();

    // -------------------------
    // Menu Registration
    // -------------------------
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "wariumtactics");

    /**
     * The client-side factory is fromNetwork, so the client builds its menu from the position that
     * onRightClick writes into the open-screen buffer.
     */
    public static final RegistryObject<MenuType<TransponderMenu>> TRANSPONDER_MENU =
            MENUS.register("radar_transponder_menu", () -> IForgeMenuType.create(TransponderMenu::fromNetwork));

    /**
     * Registers the menu types on the mod bus.
     */
    public static void init(IEventBus modBus) {
        // The TransponderMenu constructor calls TRANSPONDER_MENU.get(), so it depends on this
        // deferred register having been attached to the mod bus.
        MENUS.register(modBus);
    }

    /**
     * A menu with no slots whose only state is the radar position; the set and request handlers
     * compare that position with the one in each packet before they read or change a radar.
     */
    public static final class TransponderMenu extends AbstractContainerMenu {
        public final BlockPos radarPos;

        /**
         * inv is accepted to match the factory signatures but is not stored.
         */
        public TransponderMenu(int id, Inventory inv, BlockPos radarPos) {
            super(TRANSPONDER_MENU.get(), id);
            this.radarPos = radarPos;
        }

        public static TransponderMenu fromNetwork(int id, Inventory inv, FriendlyByteBuf buf) {
            return new TransponderMenu(id, inv, buf.m_130135_());
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        /**
         * Returns the same constant stack for every index, because the menu never adds slots to
         * move items between.
         */
        @Override
        public ItemStack m_7648_(Player player, int idx) {
            return ItemStack.f_41583_;
        }
    }

    // -------------------------
    // Networking
    // -------------------------
    private static final String PROTOCOL = "1";

    /**
     * Each side accepts only a peer that reports the exact PROTOCOL string; any other value fails
     * the equals checks.
     */
    public static final SimpleChannel NET =
            NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("wariumtactics", "radar_transponder"),
                    () -> PROTOCOL,
                    PROTOCOL::equals,
                    PROTOCOL::equals
            );

    /**
     * Guards registerPacketsOnce so the message ids are assigned only once per run.
     */
    private static boolean packetsRegistered = false;

    /**
     * Register packets once during common setup.
     */
    public static void registerPacketsOnce() {
        if (packetsRegistered) return;
        packetsRegistered = true;

        // Ids are handed out in call order, from 0 to 4, so client and server must register the
        // five messages in exactly this order; inserting or reordering one shifts every later id.
        int id = 0;

        NET.messageBuilder(ReqCodeC2S.class, id++)
                .encoder(ReqCodeC2S::encode)
                .decoder(ReqCodeC2S::decode)
                .consumerMainThread(ReqCodeC2S::handle)
                .add();

        NET.messageBuilder(SetCodeC2S.class, id++)
                .encoder(SetCodeC2S::encode)
                .decoder(SetCodeC2S::decode)
                .consumerMainThread(SetCodeC2S::handle)
                .add();

        // CodeS2C and IffResultS2C travel from server to client and end in ClientBridge; the other
        // three run on the server.
        NET.messageBuilder(CodeS2C.class, id++)
                .encoder(CodeS2C::encode)
                .decoder(CodeS2C::decode)
                .consumerMainThread(CodeS2C::handleClient)
                .add();

        NET.messageBuilder(CheckIffC2S.class, id++)
                .encoder(CheckIffC2S::encode)
                .decoder(CheckIffC2S::decode)
                .consumerMainThread(CheckIffC2S::handle)
                .add();

        NET.messageBuilder(IffResultS2C.class, id++)
                .encoder(IffResultS2C::encode)
                .decoder(IffResultS2C::decode)
                .consumerMainThread(IffResultS2C::handleClient)
                .add();
    }

    /**
     * Client-side callbacks that receive the server's code and IFF replies.
     */
    public static final class ClientBridge {
        /**
         * Set by client code. Each install replaces the previous sink, and while a sink is null,
         * publishCode or publishIff drops the message.
         */
        private static CodeSink codeSink;
        private static IffSink iffSink;

        public static void installCode(CodeSink sink) {
            codeSink = sink;
        }

        public static void installIff(IffSink sink) {
            iffSink = sink;
        }

        public static void publishCode(BlockPos radarPos, String code) {
            if (codeSink != null) codeSink.onCode(radarPos, code);
        }

        public static void publishIff(boolean friendly) {
            if (iffSink != null) iffSink.onIffResult(friendly);
        }

        @FunctionalInterface
        public interface CodeSink {
            void onCode(BlockPos radarPos, String code);
        }

        @FunctionalInterface
        public interface IffSink {
            void onIffResult(boolean friendly);
        }
    }

    // -------------------------
    // Forge events
    // -------------------------
    @Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent e) {
            // enqueueWork runs the registration on the main thread rather than from the setup
            // event directly.
            e.enqueueWork(RadarTransponderFeature::registerPacketsOnce);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRightClick(PlayerInteractEvent.RightClickBlock e) {
            Level level = e.getLevel();
            // Each early return leaves the event untouched, so the block's own interaction
            // proceeds; the event is cancelled only after every check below passes.
            if (level.f_46443_) return;
            if (e.getHand() != InteractionHand.MAIN_HAND) return;

            Player player = e.getEntity();
            if (player.m_6144_()) return;

            ItemStack held = player.m_21205_();
            if (!isConfigureTool(held)) return;

            BlockPos pos = e.getPos();

            Block block = level.m_8055_(pos).m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            // A block with no registry key, or one outside the four supported radars, is left to
            // its normal behaviour.
            if (key == null) return;
            if (!isSupportedRadarBlock(key)) return;

            BlockEntity be = level.m_7702_(pos);
            // A supported radar without a block entity is skipped, because the code is kept in the
            // block entity's data.
            if (be == null) return;

            // Cancel default block interaction so the GUI/menu opens instead.
            e.setCanceled(true);
            // SUCCESS is set together with the cancellation, so the click counts as handled rather
            // than passing on.
            e.setCancellationResult(InteractionResult.SUCCESS);

            // The lambda captures pos, so the server menu holds the same radar position that the
            // client reads from the buffer written below.
            SimpleMenuProvider provider =
                    new SimpleMenuProvider(
                            (windowId, inv, p) -> new TransponderMenu(windowId, inv, pos),
                            Component.m_237113_("Transponder")
                    );

            // The buffer consumer writes pos, and TransponderMenu.fromNetwork reads it back on the
            // client.
            NetworkHooks.openScreen((ServerPlayer) player, provider, (Consumer<FriendlyByteBuf>) buf -> buf.m_130064_(pos));
        }
    }

    /**
     * An exact key comparison; Objects.equals tolerates a null key, although both callers have
     * already returned on null.
     */
    private static boolean isSupportedRadarBlock(ResourceLocation key) {
        return Objects.equals(key, VS_WARIUM_SMALL_RADAR)
                || Objects.equals(key, VS_WARIUM_MODULAR_CORE)
                || Objects.equals(key, CC_SMALL_RADAR)
                || Objects.equals(key, CC_MODULAR_CORE);
    }

    /**
     * Returns true for the three listed tool IDs, or for any item in the valkyrien_warium,
     * crusty_chunks or wariumtactics namespaces whose path contains screwdriver, configurer or
     * configure. For example, wariumtactics:radar_configurer passes through the fallback, while an
     * item with the same path in another namespace does not. A null stack or an unregistered item
     * returns false.
     */
    public static boolean isConfigureTool(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return false;

        if (Objects.equals(id, CONFIG_TOOL_1)
                || Objects.equals(id, CONFIG_TOOL_2)
                || Objects.equals(id, CONFIG_TOOL_3)) return true;

        // fallback heuristic: any item whose registry path hints
        // it's a configurer from the supported radar/addon namespaces
        if ("valkyrien_warium".equals(id.m_135827_())
                || "crusty_chunks".equals(id.m_135827_())
                || "wariumtactics".equals(id.m_135827_())) {
            String path = id.m_135815_();
            return path.contains("screwdriver")
                    || path.contains("configurer")
                    || path.contains("configure");
        }
        return false;
    }

    // -------------------------
    // C2S: Request radar's transponder code
    // -------------------------
    public record ReqCodeC2S(BlockPos radarPos) {
        /**
         * encode and decode must agree on field order; this message carries a single position.
         */
        static void encode(ReqCodeC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.radarPos);
        }

        static ReqCodeC2S decode(FriendlyByteBuf buf) {
            return new ReqCodeC2S(buf.m_130135_());
        }

        /**
         * Acts only if the sender's open container is a TransponderMenu for this same position;
         * otherwise it sends no reply at all. The code starts as an empty string and is replaced
         * by whatever the radar's persistent data holds under NBT_TRANSPONDER_CODE, so a missing
         * block entity gives an empty reply.
         */
        static void handle(ReqCodeC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                if (!(sp.f_36096_ instanceof TransponderMenu menu) || !msg.radarPos.equals(menu.radarPos)) return;

                String code = "";
                BlockEntity be = sp.m_9236_().m_7702_(msg.radarPos);
                if (be != null) {
                    CompoundTag pt = be.getPersistentData();
                    code = pt.m_128461_(NBT_TRANSPONDER_CODE);
                }
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new CodeS2C(msg.radarPos, code));
            });
            // Marked handled straight away; the queued work runs later on the main thread.
            ctx.get().setPacketHandled(true);
        }
    }

    // -------------------------
    // C2S: Set radar's transponder code
    // -------------------------
    public record SetCodeC2S(BlockPos radarPos, String code) {
        static void encode(SetCodeC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.radarPos);
            // A null code goes out as an empty string, and decode reads with the same 64 limit, so
            // the two sides agree.
            buf.m_130072_(msg.code == null ? "" : msg.code, 64);
        }

        static SetCodeC2S decode(FriendlyByteBuf buf) {
            return new SetCodeC2S(buf.m_130135_(), buf.m_130136_(64));
        }

        /**
         * The checks run in order: the open menu and its position, then that the block is still a
         * supported radar with a block entity, and only then the write. So a menu left open on a
         * radar that has since been replaced changes nothing.
         */
        static void handle(SetCodeC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;

                // Only the radar whose transponder menu this player has open can be configured.
                if (!(sp.f_36096_ instanceof TransponderMenu menu)) return;
                if (msg.radarPos == null || !msg.radarPos.equals(menu.radarPos)) return;

                ResourceLocation blockKey =
                        ForgeRegistries.BLOCKS.getKey(sp.m_9236_().m_8055_(msg.radarPos).m_60734_());
                if (blockKey == null || !isSupportedRadarBlock(blockKey)) return;

                BlockEntity be = sp.m_9236_().m_7702_(msg.radarPos);
                if (be == null) return;

                CompoundTag pt = be.getPersistentData();
                // Sanitizing happens before both storing and echoing, so the client sees the
                // stored form; an empty result removes the key instead of storing an empty string.
                String sanitized = sanitizeCode(msg.code);
                if (sanitized.isEmpty()) {
                    pt.m_128473_(NBT_TRANSPONDER_CODE);
                } else {
                    pt.m_128359_(NBT_TRANSPONDER_CODE, sanitized);
                }
                be.m_6596_();

                // If we have this radar's shipId, update the mapping too.
                if (ModList.get().isLoaded("valkyrienskies")) {
                    // The map is updated only when a ship id resolves, so a radar that is not on a
                    // ship changes only its own block data. The map is private and changed only
                    // here, so it holds only codes set through this handler.
                    Long shipId = ValkyrienSkiesHelper.tryResolveShipId(sp.m_9236_(), msg.radarPos);
                    if (shipId != null) {
                        if (sanitized.isEmpty()) SHIP_TRANSPONDER.remove(shipId);
                        else SHIP_TRANSPONDER.put(shipId, sanitized);
                    }
                }

                // Echo back to refresh UI immediately.
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new CodeS2C(msg.radarPos, sanitized));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Server-to-client reply with one radar's code; an empty string means no code is set.
     */
    public record CodeS2C(BlockPos radarPos, String code) {
        static void encode(CodeS2C msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.radarPos);
            buf.m_130072_(msg.code == null ? "" : msg.code, 64);
        }

        static CodeS2C decode(FriendlyByteBuf buf) {
            return new CodeS2C(buf.m_130135_(), buf.m_130136_(64));
        }

        static void handleClient(CodeS2C msg, Supplier<NetworkEvent.Context> ctx) {
            // Passed to ClientBridge on the main thread; with no CodeSink installed, the reply is
            // dropped.
            ctx.get().enqueueWork(() -> ClientBridge.publishCode(msg.radarPos, msg.code));
            ctx.get().setPacketHandled(true);
        }
    }

    // -------------------------
    // C2S: Ask server to check IFF (fresh scan)
    // -------------------------
    public record CheckIffC2S(BlockPos localKeyPos, BlockPos targetPos) {
        static void encode(CheckIffC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.localKeyPos);
            buf.m_130064_(msg.targetPos);
        }

        static CheckIffC2S decode(FriendlyByteBuf buf) {
            return new CheckIffC2S(buf.m_130135_(), buf.m_130135_());
        }

        /**
         * Looks up the local code in the ship map for localKeyPos, then from a radar within 16
         * blocks. With no local code, the reply is unfriendly and the target is never looked up.
         * The target code comes from the ship map for targetPos, then from a 48-block scan.
         * Friendly requires both codes to be non-blank and equal ignoring case: local ALPHA7 with
         * target alpha7 is friendly, while a blank target is not.
         */
        static void handle(CheckIffC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;

                // 1) find the local transponder code (ship mapping first)
                Level level = sp.m_9236_();

                String local = null;
                if (ModList.get().isLoaded("valkyrienskies")) {
                    Long localShipId = ValkyrienSkiesHelper.tryResolveShipId(level, msg.localKeyPos);
                    if (localShipId != null) local = SHIP_TRANSPONDER.get(localShipId);
                }
                if (local == null || local.isBlank()) {
                    local = findRadarCodeNear(level, msg.localKeyPos, 16); // within 16 blocks
                }
                if (local == null || local.isBlank()) {
                    NET.send(PacketDistributor.PLAYER.with(() -> sp), new IffResultS2C(false));
                    return;
                }

                String target = null;
                if (ModList.get().isLoaded("valkyrienskies")) {
                    Long targetShipId = ValkyrienSkiesHelper.tryResolveShipId(level, msg.targetPos);
                    if (targetShipId != null) target = SHIP_TRANSPONDER.get(targetShipId);
                }
                // Fall back to scanning for a radar around the target.
                if (target == null || target.isBlank()) {
                    // In the worst case, radius 48 checks 97 × 97 × 97 = 912,673 positions,
                    // against 33 × 33 × 33 = 35,937 for the 16-block local scan.
                    target = findRadarCodeNear(level, msg.targetPos, 48);
                }

                boolean friendly = target != null && !target.isBlank() && local.equalsIgnoreCase(target);
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new IffResultS2C(friendly));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public record IffResultS2C(boolean friendly) {
        static void encode(IffResultS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.friendly);
        }

        static IffResultS2C decode(FriendlyByteBuf buf) {
            return new IffResultS2C(buf.readBoolean());
        }

        static void handleClient(IffResultS2C msg, Supplier<NetworkEvent.Context> ctx) {
            // Passed to ClientBridge on the main thread; with no IffSink installed, the result is
            // dropped.
            ctx.get().enqueueWork(() -> ClientBridge.publishIff(msg.friendly));
            ctx.get().setPacketHandled(true);
        }
    }

    // -------------------------
    // Helpers: code + scanning
    // -------------------------
    private static String sanitizeCode(String in) {
        // Trims, upper-cases and cuts to 32 characters, then keeps only A to Z, 0 to 9 and hyphen.
        // Because the cut comes before the filter, dropped characters can leave the result shorter
        // than 32. Example: " alpha_7-b " trims to "alpha_7-b", upper-cases to "ALPHA_7-B", and
        // the filter drops the underscore, giving "ALPHA7-B". A null input gives an empty string.
        if (in == null) return "";
        String s = in.trim().toUpperCase();
        if (s.length() > 32) s = s.substring(0, 32);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-') out.append(c);
        }
        return out.toString();
    }

    /**
     * Walks the cube of side 2r+1 around the position, lowest layer first, and returns the
     * sanitized code of the first supported radar with a non-blank stored code. That is the first
     * in loop order, not the nearest. Positions that fail the m_46805_ check are skipped, a radius
     * below 1 is raised to 1, and a null input or a scan that finds nothing returns null.
     */
    private static String findRadarCodeNear(Level level, BlockPos around, int radius) {
        if (level == null || around == null) return null;
        int r = Math.max(1, radius);

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    mp.m_122178_(around.m_123341_() + dx, around.m_123342_() + dy, around.m_123343_() + dz);
                    if (!level.m_46805_(mp)) continue;

                    Block b = level.m_8055_(mp).m_60734_();
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
                    if (id == null) continue;

                    // Only the radars a code can be set on are scanned.
                    if (!isSupportedRadarBlock(id)) continue;

                    BlockEntity be = level.m_7702_(mp);
                    if (be == null) continue;

                    String code = be.getPersistentData().m_128461_(NBT_TRANSPONDER_CODE);
                    if (code != null && !code.isBlank()) return sanitizeCode(code);
                }
            }
        }
        return null;
    }

    /**
     * Find the server-side transponder code associated with a control position.
     */
    public static String findLocalTransponderCode(Level level, BlockPos controlPos) {
        // Unlike findRadarCodeNear, this never returns null: missing inputs or no code found give
        // an empty string. Sources are tried in order: the ship map, then the radar list that
        // ModularRadarSnapshotBuilder caches for this control (on server levels only), then a
        // 16-block scan. The first non-blank code wins.
        if (level == null || controlPos == null) return "";

        // Prefer ship->code mapping
        if (ModList.get().isLoaded("valkyrienskies")) {
            Long shipId = ValkyrienSkiesHelper.tryResolveShipId(level, controlPos);
            if (shipId != null) {
                String cached = SHIP_TRANSPONDER.get(shipId);
                if (cached != null && !cached.isBlank()) return sanitizeCode(cached);
            }
        }

        // Then try the modular radar cache for this control.
        if (level instanceof ServerLevel sl) {
            for (BlockPos p : ModularRadarSnapshotBuilder.cachedRadarsForControl(sl, controlPos)) {
                BlockEntity be = level.m_7702_(p);
                if (be == null) continue;
                String ptCode = be.getPersistentData().m_128461_(NBT_TRANSPONDER_CODE);
                if (ptCode != null && !ptCode.isBlank()) return sanitizeCode(ptCode);
            }
        }

        // Finally, do a small fallback scan around the control position.
        String near = findRadarCodeNear(level, controlPos, 16);
        // near is already sanitized, and sanitizing a sanitized code leaves it unchanged.
        return near == null ? "" : sanitizeCode(near);
    }
}
