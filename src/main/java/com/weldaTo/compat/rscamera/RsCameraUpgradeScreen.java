/*
 * Draws the upgrade menu with filled rectangles, places bevelled slot frames at the coordinates
 * the menu gives its slots, labels the upgrade slots, and shows a name and function tooltip over
 * empty upgrade slots. A digits-only text box in the header edits the laser frequency. It is
 * seeded from the block entity's value when the screen initialises, and Enter sends the parsed
 * number to the server in a packet carrying the camera's position. While the box has focus it
 * takes every key except Escape.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.ModItems;
import com.weldaTo.compat.ModNetworking;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RsCameraUpgradeScreen extends AbstractContainerScreen<RsCameraUpgradeMenu> {
    // Palette
    private static final int PANEL    = 0xFFD8DADC;
    private static final int PANEL_INSET = 0xFFC4C8CB;
    private static final int HEADER   = 0xFF24292F;
    private static final int ACCENT   = 0xFF57D38C;
    /**
     * Indexed like menu slots 0-4, so each label sits under the matching upgrade slot.
     */
    private static final String[] SLOT_LABELS = { "ZOOM", "NV", "LTD", "RWC", "ARM" };
    private EditBox laserFrequencyInput;

    public RsCameraUpgradeScreen(RsCameraUpgradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // The inventory label at y 72 sits just above the player inventory strip, which starts at
        // y 79.
        this.f_97731_ = 72;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The laser designator's FM frequency, in the header bar. Enter sends it; the server keeps
        // it only while this menu is open on a camera with the laser designator upgrade.
        laserFrequencyInput = new EditBox(this.f_96547_, this.f_97735_ + 100, this.f_97736_ + 4, 70, 12, Component.m_237113_("Laser FM frequency in Hz"));
        // Nine digits allow at most 999,999,999, which is below the int maximum of 2,147,483,647,
        // so parseInt on Enter cannot overflow.
        laserFrequencyInput.m_94199_(9);
        // Accepting the empty string lets the user clear the box; Enter on an empty box is ignored
        // below.
        laserFrequencyInput.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        laserFrequencyInput.m_94144_(Integer.toString(this.f_97732_.getBlockEntity().getLaserFrequency()));
        this.m_142416_(laserFrequencyInput);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter. The empty check keeps
        // parseInt from throwing on a cleared box.
        if ((keyCode == 257 || keyCode == 335) && laserFrequencyInput.m_93696_() && !laserFrequencyInput.m_94155_().isEmpty()) {
            ModNetworking.INSTANCE.sendToServer(new SetRsCameraLaserFrequencyC2SPacket(this.f_97732_.getBlockPos(), Integer.parseInt(laserFrequencyInput.m_94155_())));
            return true;
        }
        // While the box has focus it takes every other key, so a key such as the inventory key
        // does not close the screen. Escape (256) still reaches super, which closes the screen.
        if (keyCode != 256 && laserFrequencyInput.m_93696_()) {
            laserFrequencyInput.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Outer border
        g.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF15191D);
        g.m_280509_(x + 1, y + 1, x + this.f_97726_ - 1, y + this.f_97727_ - 1, PANEL);

        // Header bar
        g.m_280509_(x + 1, y + 1, x + this.f_97726_ - 1, y + 19, HEADER);
        g.m_280509_(x + 1, y + 19, x + this.f_97726_ - 1, y + 21, ACCENT);

        // Upgrade slots inset strip
        g.m_280509_(x + 7, y + 25, x + this.f_97726_ - 7, y + 67, PANEL_INSET);

        // Player inventory inset strip
        g.m_280509_(x + 7, y + 79, x + this.f_97726_ - 7, y + 161, PANEL_INSET);

        // Upgrade slots
        for (int i = 0; i < 5; i++) {
            // x = 16 + i*32 gives 16, 48, 80, 112 and 144, matching the RestrictedSlot positions
            // in the menu.
            drawSlot(g, x + 16 + i * 32, y + 31, true);
        }

        // Player inventory slots
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // These match the menu's player slot coordinates, so the frames line up under the
                // items.
                drawSlot(g, x + 8 + col * 18, y + 84 + row * 18, false);
            }
        }
        for (int col = 0; col < 9; ++col) {
            drawSlot(g, x + 8 + col * 18, y + 142, false);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0xFFFFFFFF, false);
        g.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97731_, 0xFF30353A, false);

        for (int i = 0; i < SLOT_LABELS.length; i++) {
            String lbl = SLOT_LABELS[i];
            // The slot centre is 16 + 8 + i*32 = 24 + i*32; subtracting half the text width
            // centres the label. For slot 2 the centre is 88. The labels at y 52 fall between the
            // slots' bottom edge at 47 and the strip's bottom edge at 67.
            int cx = 24 + i * 32 - (this.f_96547_.m_92895_(lbl) / 2);
            g.m_280056_(this.f_96547_, lbl, cx, 52, 0xFF343A40, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The item tooltip is drawn before this one; the custom tooltip appears only over empty
        // slots, so the two never overlap.
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
        renderEmptySlotTooltip(g, mouseX, mouseY);
    }

    private void renderEmptySlotTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (this.f_97734_ == null || this.f_97734_.m_6657_()) return;
        // Maps the hovered slot back to its menu index, where 0-4 are the upgrade slots.
        int menuSlot = this.f_97732_.f_38839_.indexOf(this.f_97734_);
        if (menuSlot < 0 || menuSlot >= 5) return; // only label upgrade slots

        // The name comes from the item allowed in that slot, in the same order as the menu's slots
        // and findTargetUpgradeSlot.
        Component name = switch (menuSlot) {
            case 0 -> ModItems.ZOOM_LENS_UPGRADE.get().m_41466_();
            case 1 -> ModItems.NV_PHOTOCELL.get().m_41466_();
            case 2 -> ModItems.LASER_DESIGNATOR.get().m_41466_();
            case 3 -> ModItems.REMOTE_WEAPONS_COMPUTER.get().m_41466_();
            case 4 -> ModItems.STEEL_HOUSING.get().m_41466_();
            default -> null;
        };
        Component function = switch (menuSlot) {
            case 0 -> Component.m_237113_("Variable optical zoom").m_130940_(ChatFormatting.GRAY);
            case 1 -> Component.m_237113_("Camera night vision").m_130940_(ChatFormatting.GRAY);
            case 2 -> Component.m_237113_("Laser designation and FM sharing").m_130940_(ChatFormatting.GRAY);
            case 3 -> Component.m_237113_("Camera-assisted weapon control").m_130940_(ChatFormatting.GRAY);
            case 4 -> Component.m_237113_("Steel camera reinforcement").m_130940_(ChatFormatting.GRAY);
            default -> null;
        };
        if (name != null && function != null) {
            g.m_280677_(this.f_96547_, List.of(name, function), ItemStack.f_41583_.m_150921_(), mouseX, mouseY);
        }
    }

    // Beveled slot: sunken bevel, border colour differs for upgrade slots
    private static void drawSlot(GuiGraphics g, int x, int y, boolean upgrade) {
        int border = upgrade ? 0xFF3B7658 : 0xFF555A5E;
        // The layers are drawn outermost first: a 2-pixel coloured border, a 1-pixel dark ring and
        // the 16x16 fill.
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, border);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF1F2428);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF8E9498);
        // Beveled look
        g.m_280509_(x, y, x + 16, y + 1, 0xFF5E6468);
        g.m_280509_(x, y, x + 1, y + 16, 0xFF5E6468);
        g.m_280509_(x + 15, y + 1, x + 16, y + 16, 0xFFE7E9EA);
        g.m_280509_(x + 1, y + 15, x + 16, y + 16, 0xFFE7E9EA);
    }
}
