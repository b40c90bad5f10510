/*
 * Lets a player holding one of three configuration items open a gravity menu by right-clicking a
 * listed shaft block on the server, then carries the value typed on the client back in one packet
 * and applies it through TurretGravityRuntime. The right-click handler checks hand, sneaking,
 * tool, block id and block entity, cancels the event, and opens GravityMenu with the shaft
 * position written into the open buffer, which the client reads back through fromNetwork. The menu
 * reads the current gravity once on the server and tracks it as an integer in thousandths through
 * a data slot. The packet handler repeats the tool and block checks and also requires that the
 * player's open menu is a GravityMenu for the same position.
 */
package com.weldaTo.compat.turret;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Turret-only: allows setting Valkyrien Warium gravity on specific rotorshaft-family blocks.
 *
 * SAFETY CONTRACT:
 * - Manual-only: the menu UI is opened manually (right-click a configured tool on a rotorshaft-family block).
 * - Server-authoritative: the server validates block + held item before changing anything.
 */
public final class TurretGravityFeature {
    private TurretGravityFeature() {}

    // Valkyrien Warium blocks
    public static final ResourceLocation ROTATOR_SHAFT = new ResourceLocation("valkyrien_warium", "rotator_shaft");
    public static final ResourceLocation ROTOR_SHAFT_OLD = new ResourceLocation("valkyrien_warium", "rotorshaft");
    public static final ResourceLocation ENCASED_ROTOR_SHAFT = new ResourceLocation("valkyrien_warium", "encased_rotorshaft");

    // Valkyrien Warium tools allowed to open this UI
    private static final ResourceLocation CONFIG_TOOL_1 = new ResourceLocation("valkyrien_warium", "multi_configure_tool");
    private static final ResourceLocation CONFIG_TOOL_2 = new ResourceLocation("valkyrien_warium", "tool_configurer");
    private static final ResourceLocation CONTROL_SHIFTER = new ResourceLocation("valkyrien_warium", "control_shifter");

    // Registry entries
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "wariumtactics");

    /**
     * GravityMenu's constructor calls GRAVITY_MENU.get(), so menus can only be built after init
     * has registered MENUS on the mod bus.
     */
    public static final RegistryObject<MenuType<GravityMenu>> GRAVITY_MENU = MENUS.register("turret_gravity_menu", () ->
            IForgeMenuType.create(GravityMenu::fromNetwork));

    /**
     * Both sides accept only a peer reporting this same string, so changing it makes mismatched
     * installs refuse the channel.
     */
    private static final String PROTO = "1";

    /**
     * registerPacketsOnce is also enqueued from onCommonSetup; the registered flag makes whichever
     * call comes second do nothing.
     */
    public static void init(IEventBus modBus) {
        MENUS.register(modBus);
        // Register the network packets
        registerPacketsOnce();
    }

    // region Menu

    public static final class GravityMenu extends AbstractContainerMenu {
        /**
         * On the client this comes from the open buffer; the packet handler accepts a position
         * only if it equals this field.
         */
        public final BlockPos shaftPos;

        // Store 0..2000 => 0..2.0 gravity (3 decimal digits)
        private int gravityMilli = 1000;

        /**
         * Added to the menu through m_38895_ in the constructor, so the client copy receives the
         * value the server sets.
         */
        private final DataSlot gravitySlot = DataSlot.m_39401_();

        /**
         * Only the server branch reads gravity from the world; on the client the slot gets its
         * value from tracking.
         */
        public GravityMenu(int id, Inventory inv, BlockPos shaftPos) {
            super(GRAVITY_MENU.get(), id);
            this.shaftPos = shaftPos;

            // Initialize on server; client will sync values later.
            if (!inv.f_35978_.m_9236_().f_46443_) {
                double g = TurretGravityFeature.getShipGravity(inv.f_35978_.m_9236_(), shaftPos);
                // For example, a stored 1.25 becomes 1250, a 3.0 is clamped to 2.0 and becomes
                // 2000, and -0.5 becomes 0.
                this.gravityMilli = clampMilli(g);
                this.gravitySlot.m_6422_(this.gravityMilli);
            }

            this.m_38895_(this.gravitySlot);
        }

        /**
         * Reads the single position that onRightClick writes with buf.m_130064_, so both sides
         * must keep that one value in the same order.
         */
        public static GravityMenu fromNetwork(int id, Inventory inv, FriendlyByteBuf buf) {
            return new GravityMenu(id, inv, buf.m_130135_());
        }

        /**
         * Divides by 1000, so a slot value of 1250 gives 1.25, and the 0..2000 range gives
         * 0.0..2.0.
         */
        public double getGravity() {
            int m = this.gravitySlot.m_6501_();
            return m / 1000.0;
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        /**
         * The menu adds no item slots, so every index gets the same constant stack.
         */
        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }

        /**
         * NaN and infinities become 1.0, which gives 1000; 0.0014 gives round(1.4) = 1. The result
         * always lies in 0..2000, so the cast to int cannot overflow.
         */
        private static int clampMilli(double g) {
            if (Double.isNaN(g) || Double.isInfinite(g)) g = 1.0;
            g = Math.max(0.0, Math.min(2.0, g));
            return (int) Math.round(g * 1000.0);
        }
    }

    // endregion

    // region Networking (simple SimpleChannel)

    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("wariumtactics", "turret_gravity"),
            () -> PROTO,
            v -> PROTO.equals(v),
            v -> PROTO.equals(v)
    );
    /**
     * Set before registering, so a second call returns early instead of registering id 0 again.
     */
    private static boolean registered = false;

    public static void registerPacketsOnce() {
        if (registered) return;
        registered = true;
        int id = 0;
        NET.registerMessage(id++, SetGravityC2S.class, SetGravityC2S::encode, SetGravityC2S::decode, SetGravityC2S::handle);
    }

    /**
     * encode writes the position and then the double; decode must read them in that same order.
     */
    public static record SetGravityC2S(BlockPos shaftPos, double gravity) {
        static void encode(SetGravityC2S msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.shaftPos);
            buf.writeDouble(msg.gravity);
        }

        static SetGravityC2S decode(FriendlyByteBuf buf) {
            return new SetGravityC2S(buf.m_130135_(), buf.readDouble());
        }

        /**
         * Each check that fails drops the packet silently, with no reply to the client.
         */
        static void handle(SetGravityC2S msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                Level level = sp.m_9236_();
                if (level.f_46443_) return;

                // The position must belong to the gravity menu the server opened for this player
                if (!(sp.f_36096_ instanceof GravityMenu menu)) return;
                // A packet naming any other shaft, or one arriving after the player's menu has
                // changed, is ignored.
                if (msg.shaftPos == null || !msg.shaftPos.equals(menu.shaftPos)) return;

                // Validate tool and block again (authoritative)
                if (!isOpenTool(sp)) return;
                // The block is read again when the work runs, so a shaft that was broken or
                // replaced after the menu opened fails the id check.
                Block block = level.m_8055_(msg.shaftPos).m_60734_();
                ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
                if (key == null) return;
                if (!isShaftBlock(key)) return;

                // The gravity itself is not checked here; setStoredGravityAndApply sanitizes it,
                // so NaN becomes 1.0 and 5.0 becomes 2.0.
                setShipGravity(level, msg.shaftPos, msg.gravity);
            });
            // The packet is marked handled even when the queued checks later drop it.
            ctx.get().setPacketHandled(true);
        }
    }

    // endregion

    // region Events: right-click rotorshaft with tool => open UI

    @Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent e) {
            // Register the packet channel during common setup.
            e.enqueueWork(TurretGravityFeature::registerPacketsOnce);
        }

        @SubscribeEvent
        public static void onRightClick(PlayerInteractEvent.RightClickBlock e) {
            Level level = e.getLevel();
            if (level.f_46443_) return; // server only
            if (e.getHand() != InteractionHand.MAIN_HAND) return;

            // isOpenTool accepts the tool in either hand, but only the main-hand event gets past
            // the check above, so one click opens the menu at most once.
            Player player = e.getEntity();
            // Keep normal shifting behaviour untouched
            if (player.m_6144_()) return;

            if (!(player instanceof ServerPlayer sp)) return;

            // Must be holding a Warium configuration tool
            if (!isOpenTool(player)) return;

            BlockPos pos = e.getPos();
            Block block = level.m_8055_(pos).m_60734_();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key == null) return;
            if (!isShaftBlock(key)) return;

            // Only for blocks with a BlockEntity (rotorshafts have one)
            BlockEntity be = level.m_7702_(pos);
            if (be == null) return;

            // Open the server menu (no vanilla GUI opens)
            e.setCanceled(true);
            // Cancelling before the menu opens stops the clicked block's own right-click handling
            // from also running.
            e.setCancellationResult(InteractionResult.SUCCESS);

            // The constructor runs when the menu is opened, so it reads the gravity stored at that
            // moment.
            SimpleMenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new GravityMenu(id, inv, pos),
                    Component.m_237113_("Turret Gravity"));

            // Writes the position that GravityMenu.fromNetwork reads back on the client.
            NetworkHooks.openScreen(sp, provider, (Consumer<FriendlyByteBuf>) buf -> buf.m_130064_(pos));
        }
    }

    // endregion

    // region Helpers

    private static boolean isShaftBlock(ResourceLocation id) {
        // Other ids pass only with namespace wariumtactics and a path ending in
        // _encased_rotorshaft; for example wariumtactics:steel_encased_rotorshaft passes, while
        // the same path under valkyrien_warium does not.
        if (Objects.equals(id, ROTATOR_SHAFT) || Objects.equals(id, ROTOR_SHAFT_OLD) || Objects.equals(id, ENCASED_ROTOR_SHAFT)) {
            return true;
        }
        // Be tolerant of other encased rotorshafts that follow the naming convention
        return "wariumtactics".equals(id.m_135827_()) && id.m_135815_().endsWith("_encased_rotorshaft");
    }

    private static boolean isOpenTool(Player player) {
        return isTool(player.m_21205_()) || isTool(player.m_21206_());
    }

    /**
     * Null and empty stacks fail; any other stack passes only if its registry id equals one of the
     * three tool ids.
     */
    private static boolean isTool(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return Objects.equals(id, CONFIG_TOOL_1) || Objects.equals(id, CONFIG_TOOL_2) || Objects.equals(id, CONTROL_SHIFTER);
    }

    private static double getShipGravity(Level level, BlockPos pos) {
        return TurretGravityRuntime.getStoredOrLiveGravity(level, pos);
    }

    private static void setShipGravity(Level level, BlockPos pos, double gravity) {
        TurretGravityRuntime.setStoredGravityAndApply(level, pos, gravity);
    }

    // endregion
}
