/*
 * Keeps a per-radar list of ship slugs in the radar block entity's persistent data, lets players
 * edit it through a menu the server opens, and syncs it over its own network channel.
 * Right-clicking one of five radar blocks with the main hand opens RadarMenu carrying the radar
 * position. The client then sends request, add or remove packets; the server checks the player may
 * touch that radar, updates the stored list and replies with the whole list, which the client
 * hands to an installed sink and caches by position. Slugs are normalized before they are stored
 * or compared, and a separate request returns the names of loaded ships. Packets are registered
 * once, from common setup, and reflection is used to read the seat entity and to find the ship at
 * a position.
 */
package com.weldaTo.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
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

public final class RadarSlugFilterFeature {

    private RadarSlugFilterFeature() {}

    /**
     * These five block ids decide both which blocks open the menu and which blocks the packet
     * handlers accept. The same five-way check appears in onRightClick and in radarBlockEntityAt,
     * so adding a radar means changing both.
     */
    private static final ResourceLocation SMALL_RADAR =
            new ResourceLocation("crusty_chunks", "small_radar");

    private static final ResourceLocation MODULAR_CORE =
            new ResourceLocation("crusty_chunks", "modular_radar_core");

    private static final ResourceLocation LARGE_RADAR =
            new ResourceLocation("crusty_chunks", "large_radar");

    private static final ResourceLocation VS_WARIUM_SMALL_RADAR =
            new ResourceLocation("valkyrien_warium", "small_radar");

    private static final ResourceLocation VS_WARIUM_MODULAR_CORE =
            new ResourceLocation("valkyrien_warium", "modular_radar_core");

    /**
     * The seat class is compared by exact class name and loaded by name for field reads. If that
     * class is absent, every reflective read below ends in its catch and returns null.
     */
    private static final String SEAT_CLASS = "net.mcreator.valkyrienwarium.entity.SeatEntityEntity";

    /**
     * Keys in the seat's persistent data that give the controlled radar's position. They are read
     * as decimals and floored into a block position.
     */
    private static final String TAG_CONTROL_X = "ControlX";
    private static final String TAG_CONTROL_Y = "ControlY";
    private static final String TAG_CONTROL_Z = "ControlZ";

    /**
     * ROOT_KEY names a compound inside the block entity's persistent data, and LIST_KEY names the
     * string list inside that compound.
     */
    private static final String ROOT_KEY = "wariumtactics_radar_filter";
    private static final String LIST_KEY = "friendly_slugs";

    /**
     * init must be given the mod event bus so that RADAR_MENU.get() resolves before any RadarMenu
     * is built.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "wariumtactics");

    /**
     * The factory builds the client-side menu from the position that the server writes into the
     * open-screen buffer in onRightClick.
     */
    public static final RegistryObject<MenuType<RadarMenu>> RADAR_MENU =
            MENUS.register("radar_slug_filter_menu", () -> IForgeMenuType.create(RadarMenu::fromNetwork));

    public static void init(IEventBus modBus) {
        MENUS.register(modBus);
    }

    /**
     * Client and server must report this same string, because both acceptance checks compare with
     * equals.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("wariumtactics", "radar_slug_filter"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * The flag is set before registering, so a second call returns at once.
     */
    private static boolean packetsRegistered = false;

    /**
     * Filled on first use by getShipManagingPos. While it stays null, the method search runs again
     * on every call.
     */
    private static Method vsGetShipManagingPos;
    private static Method shipGetSlug;

    public static void registerPacketsOnce() {
        if (packetsRegistered) return;
        packetsRegistered = true;

        // Discriminators are handed out 0 to 5 in call order, so both sides must register the same
        // six messages in the same order or packets decode as the wrong type.
        int id = 0;

        NET.messageBuilder(ReqListC2S.class, id++)
                .encoder(ReqListC2S::encode)
                .decoder(ReqListC2S::decode)
                .consumerMainThread(ReqListC2S::handle)
                .add();

        NET.messageBuilder(AddSlugC2S.class, id++)
                .encoder(AddSlugC2S::encode)
                .decoder(AddSlugC2S::decode)
                .consumerMainThread(AddSlugC2S::handle)
                .add();

        NET.messageBuilder(RemoveSlugC2S.class, id++)
                .encoder(RemoveSlugC2S::encode)
                .decoder(RemoveSlugC2S::decode)
                .consumerMainThread(RemoveSlugC2S::handle)
                .add();

        NET.messageBuilder(SlugListS2C.class, id++)
                .encoder(SlugListS2C::encode)
                .decoder(SlugListS2C::decode)
                .consumerMainThread(SlugListS2C::handleClient)
                .add();

        NET.messageBuilder(ReqShipsC2S.class, id++)
                .encoder(ReqShipsC2S::encode)
                .decoder(ReqShipsC2S::decode)
                .consumerMainThread(ReqShipsC2S::handle)
                .add();

        NET.messageBuilder(ShipListS2C.class, id++)
                .encoder(ShipListS2C::encode)
                .decoder(ShipListS2C::decode)
                .consumerMainThread(ShipListS2C::handleClient)
                .add();
    }

    /**
     * Holds at most one listener for slug lists and one for ship lists. Installing again replaces
     * the earlier listener, and anything published before an install is dropped.
     */
    public static final class ClientBridge {
        private static Sink sink;
        private static ShipSink shipSink;

        public static void install(Sink s) { sink = s; }
        public static void installShips(ShipSink s) { shipSink = s; }

        public static void publish(BlockPos radarPos, List<String> slugs) {
            if (sink != null) sink.onSlugList(radarPos, slugs);
        }

        public static void publishShips(List<String> shipSlugs) {
            if (shipSink != null) shipSink.onShipList(shipSlugs);
        }

        @FunctionalInterface
        public interface Sink { void onSlugList(BlockPos radarPos, List<String> slugs); }

        @FunctionalInterface
        public interface ShipSink { void onShipList(List<String> shipSlugs); }
    }

    /**
     * Client copy of the last slug list received for each radar position, stored normalized with
     * empty entries dropped. A newer list for the same position replaces the whole set.
     */
    public static final class ClientCache {
        private static final Map<BlockPos, Set<String>> MAP = new ConcurrentHashMap<>();

        public static void put(BlockPos radarPos, List<String> slugs) {
            if (radarPos == null) return;
            Set<String> set = new HashSet<>();
            for (String s : slugs) {
                String n = normalize(s);
                if (!n.isEmpty()) set.add(n);
            }
            MAP.put(radarPos.m_7949_(), set);
        }

        /**
         * Reports true even when the stored set is empty, so an empty list from the server still
         * counts as cached and requestListIfNeeded will not ask again.
         */
        public static boolean has(BlockPos radarPos) {
            return radarPos != null && MAP.containsKey(radarPos);
        }

        /**
         * The query is normalized the same way as stored entries, so "Ship(slug=Alpha)" matches a
         * stored "alpha".
         */
        public static boolean contains(BlockPos radarPos, String slug) {
            if (radarPos == null) return false;
            Set<String> set = MAP.get(radarPos);
            if (set == null || set.isEmpty()) return false;
            return set.contains(normalize(slug));
        }

        /**
         * Searches every cached radar, so a slug listed on any radar counts as a match.
         */
        public static boolean anyContains(String slug) {
            String norm = normalize(slug);
            for (Set<String> slugs : MAP.values()) {
                if (slugs.contains(norm)) return true;
            }
            return false;
        }
    }

    /**
     * Has no slots; it only carries the radar position, which the add and remove handlers compare
     * against before allowing an edit.
     */
    public static final class RadarMenu extends AbstractContainerMenu {
        public final BlockPos radarPos;

        public RadarMenu(int id, Inventory inv, BlockPos radarPos) {
            super(RADAR_MENU.get(), id);
            this.radarPos = radarPos;
        }

        public static RadarMenu fromNetwork(int id, Inventory inv, FriendlyByteBuf buf) {
            return new RadarMenu(id, inv, buf.m_130135_());
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int idx) {
            return ItemStack.f_41583_;
        }
    }

    @Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {

        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent e) {
            // Registration runs as enqueued setup work, and the flag in registerPacketsOnce keeps
            // it to a single run.
            e.enqueueWork(RadarSlugFilterFeature::registerPacketsOnce);
        }

        @SubscribeEvent
        public static void onRightClick(PlayerInteractEvent.RightClickBlock e) {
            Level level = e.getLevel();
            if (level.f_46443_) return;

            // Skipping the off-hand event keeps one click from handling the block twice.
            if (e.getHand() != InteractionHand.MAIN_HAND) return;

            Player player = e.getEntity();
            // While m_6144_ is true for the player, the click is left to the block's normal
            // interaction.
            if (player.m_6144_()) return;

            BlockPos pos = e.getPos();
            Block block = level.m_8055_(pos).m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key == null) return;

            if (!key.equals(SMALL_RADAR)
                    && !key.equals(MODULAR_CORE)
                    && !key.equals(LARGE_RADAR)
                    && !key.equals(VS_WARIUM_SMALL_RADAR)
                    && !key.equals(VS_WARIUM_MODULAR_CORE)) {
                return;
            }

            BlockEntity be = level.m_7702_(pos);
            // A block entity is required because the slug list lives in its persistent data.
            if (be == null) return;

            // Cancelling with SUCCESS stops the block's own interaction from also running, so only
            // this menu opens.
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);

            SimpleMenuProvider provider = new SimpleMenuProvider(
                    (windowId, inv, p) -> new RadarMenu(windowId, inv, pos),
                    Component.m_237113_("Radar Slug List")
            );

            // The cast depends on the f_46443_ check at the top, which ends the method on that
            // side. The buffer lambda writes the position that RadarMenu.fromNetwork reads back.
            NetworkHooks.openScreen((ServerPlayer) player, provider, buf -> buf.m_130064_(pos));
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
            // Only the END phase is used, so this work runs once per player tick, on the server,
            // and only while the player rides an entity of SEAT_CLASS.
            if (e.phase != TickEvent.Phase.END) return;

            Player player = e.player;
            Level level = player.m_9236_();

            if (level.f_46443_) return;

            Entity seat = player.m_20202_();
            if (seat == null) return;

            if (!seat.getClass().getName().equals(SEAT_CLASS)) return;

            BlockPos radarPos = readRadarPosFromSeat(seat);
            if (radarPos == null) return;

            BlockEntity radarBe = level.m_7702_(radarPos);
            if (radarBe == null) return;

            // Check synced selection fields from VS Warium
            Integer targets = readSeatInt(seat, "DATA_Targets");
            Integer selected = readSeatInt(seat, "DATA_SelectedTarget");

            if (targets == null || selected == null) return;
            // A count or a selection of zero or below ends the method here, before any target
            // coordinates are read.
            if (targets <= 0 || selected <= 0) return;

            // Read selected target position (synced by VS Warium)
            Integer tx = readSeatInt(seat, "DATA_TargetX");
            Integer ty = readSeatInt(seat, "DATA_TargetY");
            Integer tz = readSeatInt(seat, "DATA_TargetZ");

            if (tx == null || ty == null || tz == null) return;

            BlockPos targetPos = new BlockPos(tx, ty, tz);

            // The ship slug at the target is looked up but not acted upon yet.
            String slug = tryGetShipSlugManagingPos(level, targetPos);

            // A blank slug is treated the same as no ship at the target.
            boolean ignoredShipTargeted = (slug != null && !slug.isBlank());

            if (ignoredShipTargeted) return;
        }
    }

    /**
     * Read-only request. It passes seatMayRead as true, so a player seated near the radar may read
     * the list without the menu open.
     */
    public record ReqListC2S(BlockPos pos) {
        static void encode(ReqListC2S msg, FriendlyByteBuf buf) { buf.m_130064_(msg.pos); }
        static ReqListC2S decode(FriendlyByteBuf buf) { return new ReqListC2S(buf.m_130135_()); }

        static void handle(ReqListC2S msg, Supplier<NetworkEvent.Context> ctx) {
            // The work is queued because it touches the level and the block entity.
            // setPacketHandled is called right away, before the queued work runs.
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                BlockEntity be = radarBlockEntityAt(sp, msg.pos, true);
                if (be == null) return;

                List<String> slugs = new ArrayList<>(getList(be));
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new SlugListS2C(msg.pos, slugs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Edits pass seatMayRead as false, so only a player whose open menu is for this exact radar
     * can add. The full list is sent back even when an empty or duplicate slug left it unchanged.
     */
    public record AddSlugC2S(BlockPos pos, String slug) {
        static void encode(AddSlugC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.pos);
            // The same 64 is passed here and in decode; the two values must stay equal.
            buf.m_130072_(msg.slug, 64);
        }
        static AddSlugC2S decode(FriendlyByteBuf buf) {
            return new AddSlugC2S(buf.m_130135_(), buf.m_130136_(64));
        }

        static void handle(AddSlugC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                BlockEntity be = radarBlockEntityAt(sp, msg.pos, false);
                if (be == null) return;

                add(be, msg.slug);
                List<String> slugs = new ArrayList<>(getList(be));
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new SlugListS2C(msg.pos, slugs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Uses the same rules as AddSlugC2S. Every stored entry that normalizes equal to the given
     * slug is removed.
     */
    public record RemoveSlugC2S(BlockPos pos, String slug) {
        static void encode(RemoveSlugC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.pos);
            buf.m_130072_(msg.slug, 64);
        }
        static RemoveSlugC2S decode(FriendlyByteBuf buf) {
            return new RemoveSlugC2S(buf.m_130135_(), buf.m_130136_(64));
        }

        static void handle(RemoveSlugC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                BlockEntity be = radarBlockEntityAt(sp, msg.pos, false);
                if (be == null) return;

                remove(be, msg.slug);
                List<String> slugs = new ArrayList<>(getList(be));
                NET.send(PacketDistributor.PLAYER.with(() -> sp), new SlugListS2C(msg.pos, slugs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Wire format is the position, then a count, then that many strings, each with the same 64
     * limit on both sides. decode uses the count to presize its list.
     */
    public record SlugListS2C(BlockPos pos, List<String> slugs) {
        static void encode(SlugListS2C msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.pos);
            buf.m_130130_(msg.slugs.size());
            for (String s : msg.slugs) buf.m_130072_(s, 64);
        }
        static SlugListS2C decode(FriendlyByteBuf buf) {
            BlockPos p = buf.m_130135_();
            int n = buf.m_130242_();
            List<String> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(buf.m_130136_(64));
            return new SlugListS2C(p, list);
        }

        static void handleClient(SlugListS2C msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // The sink receives the strings exactly as sent, while the cache keeps normalized
                // copies with empty ones removed.
                ClientBridge.publish(msg.pos, msg.slugs);
                ClientCache.put(msg.pos, msg.slugs);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Has no payload. The server replies only to the sender, with the non-empty names of ships
     * that ValkyrienSkiesHelper reports as loaded in the sender's level. These names are not
     * normalized.
     */
    public record ReqShipsC2S() {
        static void encode(ReqShipsC2S msg, FriendlyByteBuf buf) {}

        static ReqShipsC2S decode(FriendlyByteBuf buf) {
            return new ReqShipsC2S();
        }

        static void handle(ReqShipsC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;

                Iterable<?> ships = ValkyrienSkiesHelper.getLoadedShips(sp.m_9236_());
                List<String> shipSlugs = new ArrayList<>();
                for (Object ship : ships) {
                    String name = ValkyrienSkiesHelper.getShipName(ship);
                    if (name != null && !name.isEmpty()) {
                        shipSlugs.add(name);
                    }
                }

                NET.send(PacketDistributor.PLAYER.with(() -> sp), new ShipListS2C(shipSlugs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public record ShipListS2C(List<String> shipSlugs) {
        static void encode(ShipListS2C msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.shipSlugs.size());
            for (String s : msg.shipSlugs) buf.m_130072_(s, 64);
        }

        static ShipListS2C decode(FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            List<String> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(buf.m_130136_(64));
            return new ShipListS2C(list);
        }

        static void handleClient(ShipListS2C msg, Supplier<NetworkEvent.Context> ctx) {
            // The list is passed to the ship sink as received; nothing is cached.
            ctx.get().enqueueWork(() -> ClientBridge.publishShips(msg.shipSlugs));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Returns the block entity only if the position passes the level's m_46805_ check, the player
     * is allowed, and the block is one of the five radars. The player is allowed if the open
     * f_36096_ menu is a RadarMenu for this exact position. When seatMayRead is set, the player is
     * also allowed if riding an entity whose position passes m_123314_ against pos with 14.0.
     */
    private static BlockEntity radarBlockEntityAt(ServerPlayer sp, BlockPos pos, boolean seatMayRead) {
        Level level = sp.m_9236_();
        if (pos == null || !level.m_46805_(pos)) return null;
        // The list is changed only from the screen open on this radar. The seat HUD also reads it
        // for the radar within 8 blocks of the seat.
        Entity seat = sp.m_20202_();
        boolean nearSeat = seatMayRead && seat != null && pos.m_123314_(seat.m_20183_(), 14.0D);
        if (!nearSeat && !(sp.f_36096_ instanceof RadarMenu menu && menu.radarPos.equals(pos))) return null;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        if (key == null) return null;
        if (!key.equals(SMALL_RADAR)
                && !key.equals(MODULAR_CORE)
                && !key.equals(LARGE_RADAR)
                && !key.equals(VS_WARIUM_SMALL_RADAR)
                && !key.equals(VS_WARIUM_MODULAR_CORE)) {
            return null;
        }
        return level.m_7702_(pos);
    }

    private static List<String> getList(BlockEntity be) {
        // Returns a new ArrayList, so add and remove can change it freely; nothing stored changes
        // until writeList runs.
        CompoundTag root = be.getPersistentData().m_128469_(ROOT_KEY);
        // 8 = string tag type
        ListTag list = root.m_128437_(LIST_KEY, 8);
        List<String> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /**
     * Normalizes every entry again and replaces the whole list tag, so stored entries are always
     * in normalized form. The root compound is put back under ROOT_KEY, and the two block entity
     * calls follow; the level call runs only when the block entity has a level.
     */
    private static void writeList(BlockEntity be, List<String> slugs) {
        ListTag list = new ListTag();
        for (String s : slugs) list.add(StringTag.m_129297_(normalize(s)));

        CompoundTag root = be.getPersistentData().m_128469_(ROOT_KEY);
        root.m_128365_(LIST_KEY, list);

        be.getPersistentData().m_128365_(ROOT_KEY, root);
        be.m_6596_();
        if (be.m_58904_() != null) {
            be.m_58904_().m_7260_(be.m_58899_(), be.m_58900_(), be.m_58900_(), 3);
        }
    }

    /**
     * Both sides are normalized before comparing, so adding "Alpha " when "alpha" is stored
     * changes nothing. A slug that normalizes to empty is ignored.
     */
    private static void add(BlockEntity be, String slug) {
        String s0 = normalize(slug);
        if (s0.isEmpty()) return;

        List<String> list = getList(be);
        for (String s : list) {
            if (normalize(s).equals(s0)) return;
        }

        list.add(s0);
        writeList(be, list);
    }

    /**
     * Removes every matching entry, and writes the list back even when nothing matched.
     */
    private static void remove(BlockEntity be, String slug) {
        String s0 = normalize(slug);
        if (s0.isEmpty()) return;

        List<String> list = getList(be);
        list.removeIf(s -> normalize(s).equals(s0));
        writeList(be, list);
    }

    /** Normalize slugs for comparisons + storage. */
    static String normalize(String s) {
        if (s == null) return "";
        String t = s.trim();
        if (t.isEmpty()) return "";

        // If "slug=" appears, the text after it up to the next ')' or the end is used. For
        // example, "Ship(slug=Red_Fox)" becomes "red_fox".
        int idx = t.indexOf("slug=");
        if (idx >= 0) {
            int start = idx + "slug=".length();
            int end = t.indexOf(')', start);
            if (end < 0) end = t.length();
            String extracted = t.substring(start, end).trim();
            // If the text after "slug=" is empty, as in "slug=)", the whole trimmed string is
            // lowercased and returned instead. The ROOT locale keeps case mapping the same
            // whatever the default locale is.
            if (!extracted.isEmpty()) return extracted.toLowerCase(java.util.Locale.ROOT);
        }

        return t.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Loads SEAT_CLASS by name on every call, reads the public static field with the given name,
     * and uses its value as an Integer data accessor on the seat's m_20088_. Any failure returns
     * null, including a missing class, a missing field or a value that fails the casts.
     */
    private static Integer readSeatInt(Entity seat, String field) {
        try {
            Class<?> cls = Class.forName(SEAT_CLASS);
            java.lang.reflect.Field f = cls.getField(field);
            Object acc = f.get(null);
            return (Integer) seat.m_20088_().m_135370_((EntityDataAccessor<Integer>) acc);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the same reflective lookup as readSeatInt but writes the value, and any failure is
     * silently ignored.
     */
    private static void setSeatInt(Entity seat, String field, int value) {
        try {
            Class<?> cls = Class.forName(SEAT_CLASS);
            java.lang.reflect.Field f = cls.getField(field);
            Object acc = f.get(null);
            seat.m_20088_().m_135381_((EntityDataAccessor<Integer>) acc, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only ControlX is checked for presence; Y and Z are read without a check. Flooring rounds
     * toward negative infinity, so a ControlX of -3.5 gives -4, where a plain cast would give -3.
     */
    private static BlockPos readRadarPosFromSeat(Entity seat) {
        try {
            CompoundTag pt = seat.getPersistentData();
            if (!pt.m_128441_(TAG_CONTROL_X)) return null;
            int x = (int) Math.floor(pt.m_128459_(TAG_CONTROL_X));
            int y = (int) Math.floor(pt.m_128459_(TAG_CONTROL_Y));
            int z = (int) Math.floor(pt.m_128459_(TAG_CONTROL_Z));
            return new BlockPos(x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the ship's own methods first, then whatever getMetadata returns. The first non-null
     * result is returned as text, so getId may give a number rendered as a string. Any failure
     * returns null.
     */
    private static String tryGetShipSlugManagingPos(Level level, BlockPos pos) {
        try {
            Object ship = getShipManagingPos(level, pos);
            if (ship == null) return null;

            String slug = tryMethods(ship, "getSlug", "slug", "getName", "getShipName", "getId");
            if (slug != null) return slug;

            // Fall back to the ship's metadata object
            try {
                Method getMetadata = ship.getClass().getMethod("getMetadata");
                getMetadata.setAccessible(true);
                Object metadata = getMetadata.invoke(ship);
                if (metadata == null) return null;
                return tryMethods(metadata, "getSlug", "slug", "getName");
            } catch (Throwable ignored) {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only public no-argument methods are found, and they are tried in the given order. A method
     * that throws or returns null moves the search on to the next name.
     */
    private static String tryMethods(Object obj, String... names) {
        for (String name : names) {
            try {
                Method m = obj.getClass().getMethod(name);
                m.setAccessible(true);
                Object res = m.invoke(obj);
                if (res == null) continue;
                return res.toString();
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * ClassNotFoundException is thrown to the caller, which catches it.
     */
    private static Object getShipManagingPos(Level level, BlockPos pos) throws Exception {
        if (vsGetShipManagingPos == null) {
            Class<?> clazz = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");

            // Try the known method names first, in this order.
            Method m = findStaticMethod(clazz,
                    new Class<?>[]{Level.class, BlockPos.class},
                    "getShipManagingPos",
                    "getShipManagingPosOrNull",
                    "getShipManagingPosNullable");

            // getDeclaredMethods returns methods in no particular order, so if several static
            // methods match, the first one seen is the one used.
            if (m == null) {
                // Last-ditch: search by signature only
                for (Method mm : clazz.getDeclaredMethods()) {
                    if (!Modifier.isStatic(mm.getModifiers())) continue;
                    if (mm.getParameterCount() != 2) continue;
                    // Parameter types must match exactly; a method taking a subtype or supertype
                    // of Level or BlockPos is skipped.
                    if (mm.getParameterTypes()[0] != Level.class) continue;
                    if (mm.getParameterTypes()[1] != BlockPos.class) continue;
                    mm.setAccessible(true);
                    m = mm;
                    break;
                }
            }
            vsGetShipManagingPos = m;
        }
        return (vsGetShipManagingPos == null) ? null : vsGetShipManagingPos.invoke(null, level, pos);
    }

    /**
     * Returns the first public no-argument method found among the names, or null if there is none.
     */
    private static Method findNoArgMethod(Class<?> c, String... names) {
        for (String n : names) {
            try {
                return c.getMethod(n);
            } catch (NoSuchMethodException ignored) {}
        }
        return null;
    }

    /**
     * getDeclaredMethod only looks at methods declared on c itself, of any access. A non-static
     * match is skipped and the next name is tried.
     */
    private static Method findStaticMethod(Class<?> c, Class<?>[] params, String... names) {
        for (String n : names) {
            try {
                Method m = c.getDeclaredMethod(n, params);
                if (!Modifier.isStatic(m.getModifiers())) continue;
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {}
        }
        return null;
    }

    /**
     * Time of the last list request for each radar position, in milliseconds.
     */
    private static final Map<BlockPos, Long> LAST_REQ_MS = new HashMap<>();

    /**
     * No request is made for a position that is already cached, even with an empty list. Otherwise
     * at most one request per position is sent every 2000 ms: after a request at 10,000, a call at
     * 11,500 is skipped and a call at 12,000 is sent. The first call for a position uses a last
     * time of 0, so it always goes through.
     */
    private static void requestListIfNeeded(BlockPos radarPos) {
        if (ClientCache.has(radarPos)) return;
        long now = System.currentTimeMillis();
        long last = LAST_REQ_MS.getOrDefault(radarPos, 0L);
        if (now - last < 2_000L) return;
        LAST_REQ_MS.put(radarPos, now);
        NET.sendToServer(new ReqListC2S(radarPos));
    }
}
