/*
 * Container menu for a camera block entity's five upgrade slots, followed by the player's 36
 * inventory slots. Each upgrade slot takes one item type and at most one item. The server builds
 * it directly from the block entity; the client builds it in fromNetwork from a block position
 * read from the open packet, which must point at a camera block entity in the client's level.
 * Shift-click moves items between the upgrade strip and the player inventory, and each change
 * broadcast checks whether every upgrade is present so the advancement is granted once per filled
 * state.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.ModItems;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RsCameraUpgradeMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "wariumtactics");
    /**
     * init must be called with the mod bus so this deferred entry is registered; the constructor's
     * get() fails if the menu type has not been registered yet.
     */
    public static final RegistryObject<MenuType<RsCameraUpgradeMenu>> RS_CAMERA_UPGRADE_MENU = MENUS.register("rs_camera_upgrade_menu", () -> IForgeMenuType.create(RsCameraUpgradeMenu::fromNetwork));

    public static void init(IEventBus modBus) {
        MENUS.register(modBus);
    }

    private final RsCameraBlockEntity blockEntity;
    private final BlockPos blockPos;
    private final Player viewer;
    /**
     * Latch so the advancement grant runs once while all upgrades stay in place; it is cleared as
     * soon as any upgrade is missing.
     */
    private boolean completePackageAwarded = false;

    public RsCameraUpgradeMenu(int id, Inventory playerInventory, RsCameraBlockEntity blockEntity) {
        super(RS_CAMERA_UPGRADE_MENU.get(), id);
        this.blockEntity = blockEntity;
        // Cached so stillValid can look up the block entity at this position and compare it by
        // identity.
        this.blockPos = blockEntity.m_58899_();
        this.viewer = playerInventory.f_35978_;

        // Menu indices 0-4 map to upgrade inventory indices 0-4 at x = 16 + 32*i.
        // findTargetUpgradeSlot and the screen's labels and tooltips depend on this order.
        this.m_38897_(new RestrictedSlot(blockEntity, 0, 16, 31, ModItems.ZOOM_LENS_UPGRADE.get()));
        this.m_38897_(new RestrictedSlot(blockEntity, 1, 48, 31, ModItems.NV_PHOTOCELL.get()));
        this.m_38897_(new RestrictedSlot(blockEntity, 2, 80, 31, ModItems.LASER_DESIGNATOR.get()));
        this.m_38897_(new RestrictedSlot(blockEntity, 3, 112, 31, ModItems.REMOTE_WEAPONS_COMPUTER.get()));
        this.m_38897_(new RestrictedSlot(blockEntity, 4, 144, 31, ModItems.STEEL_HOUSING.get()));

        // Added after the upgrade slots, so the player slots occupy menu indices 5-40: 5-31 for
        // the main inventory and 32-40 for the hotbar.
        addPlayerInventory(playerInventory);
    }

    public static RsCameraUpgradeMenu fromNetwork(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        // If no camera block entity is at the received position, this throws instead of returning
        // a menu.
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof RsCameraBlockEntity be) {
            return new RsCameraUpgradeMenu(id, playerInventory, be);
        }
        throw new IllegalStateException("Missing RS camera block entity at " + pos);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public RsCameraBlockEntity getBlockEntity() {
        return blockEntity;
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row*9 + 9 skips the hotbar indices 0-8; for example, row
                // 1, col 2 is index 20, drawn at (44, 102).
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // A broken or replaced block yields a different object or null, which closes the menu.
        if (player.m_9236_().m_7702_(blockPos) != blockEntity) {
            return false;
        }
        // The squared distance is compared with 64, so the player must be within 8 blocks of the
        // block's centre.
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack quickMoved = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack raw = slot.m_7993_();
        quickMoved = raw.m_41777_();

        // Items leave an upgrade slot into player slots 5 to the end; with reverse set, filling
        // starts at the last index, so the hotbar is tried first.
        if (index < 5) {
            if (!this.m_38903_(raw, 5, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            int target = findTargetUpgradeSlot(raw);
            // Player items go only to the one slot matching their type; -1 means the item is not
            // an upgrade, so nothing moves. RestrictedSlot refuses an occupied slot and caps the
            // stack at 1.
            if (target < 0 || !this.m_38903_(raw, target, target + 1, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (raw.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // An unchanged count means nothing moved; returning empty stops the caller from repeating
        // the shift-click.
        if (raw.m_41613_() == quickMoved.m_41613_()) {
            return ItemStack.f_41583_;
        }

        slot.m_142406_(player, raw);
        return quickMoved;
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        // This runs only on the server, where the viewer is a ServerPlayer. It completes the
        // advancement's "impossible" criterion, so the grant comes from code.
        if (!this.completePackageAwarded && this.viewer instanceof ServerPlayer serverPlayer && this.blockEntity.hasAllUpgrades()) {
            Advancement adv = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation("wariumtactics", "the_complete_package"));
            if (adv != null) {
                serverPlayer.m_8960_().m_135988_(adv, "impossible");
            }
            this.completePackageAwarded = true;
        }

        // Clearing the latch lets removing an upgrade and then refilling the slot, while the menu
        // stays open, trigger the grant again.
        if (!this.blockEntity.hasAllUpgrades()) {
            this.completePackageAwarded = false;
        }
    }

    private static int findTargetUpgradeSlot(ItemStack stack) {
        if (stack.m_150930_(ModItems.ZOOM_LENS_UPGRADE.get())) {
            return 0;
        }
        if (stack.m_150930_(ModItems.NV_PHOTOCELL.get())) {
            return 1;
        }
        if (stack.m_150930_(ModItems.LASER_DESIGNATOR.get())) {
            return 2;
        }
        if (stack.m_150930_(ModItems.REMOTE_WEAPONS_COMPUTER.get())) {
            return 3;
        }
        if (stack.m_150930_(ModItems.STEEL_HOUSING.get())) {
            return 4;
        }
        return -1;
    }

    private static final class RestrictedSlot extends SlotItemHandler {
        private final Item allowedItem;

        private RestrictedSlot(RsCameraBlockEntity blockEntity, int index, int xPosition, int yPosition, Item allowedItem) {
            super(blockEntity.getUpgradeInventory(), index, xPosition, yPosition);
            this.allowedItem = allowedItem;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Refusing an occupied slot, together with the stack limit of 1, keeps each upgrade
            // slot to a single item.
            return stack.m_150930_(this.allowedItem) && !this.m_6657_();
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }
}
