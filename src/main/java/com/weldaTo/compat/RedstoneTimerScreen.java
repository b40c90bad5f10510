/*
 * Draws the client window for RedstoneTimerMenu: a grey panel with a centred title, a line giving
 * the timer's facing and mounting, and a digits-only box beside a ticks label. The box starts from
 * the block entity's delay. The done button parses the box, sends an UpdateTimerDelayPacket with
 * the entity's position through ModNetworking, and closes the window. All positions are offsets
 * from the panel corner, and m_280003_ places the label with the same formula m_7856_ uses for the
 * box.
 */
package com.weldaTo.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class RedstoneTimerScreen extends AbstractContainerScreen<RedstoneTimerBlock.RedstoneTimerMenu> {
    private EditBox delayInput;

    public RedstoneTimerScreen(RedstoneTimerBlock.RedstoneTimerMenu menu, net.minecraft.world.entity.player.Inventory playerInventory,
            net.minecraft.network.chat.Component title) {
        super(menu, playerInventory, title);
        // The panel is 176 wide and 90 tall, and these two values drive every centring sum below.
        this.f_97726_ = 176;
        this.f_97727_ = 90;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // 1. Create/Update EditBox FIRST
        String oldVal = delayInput != null ? delayInput.m_94155_()
                : String.valueOf(this.f_97732_.getBlockEntity().getDelay());

        // The label and the box are centred as one group. With a label 30 wide the group is 85
        // wide, startX is (176 - 85) / 2 = 45, and the box starts 80 from the panel's left edge.
        int inputWidth = 50;
        int labelWidth = this.f_96547_
                .m_92852_(net.minecraft.network.chat.Component.m_237115_("gui.wariumtactics.redstone_timer.ticks"));
        int totalWidth = labelWidth + 5 + inputWidth;
        int startX = (this.f_97726_ - totalWidth) / 2;

        delayInput = new EditBox(this.f_96547_, this.f_97735_ + startX + labelWidth + 5, this.f_97736_ + 35, inputWidth,
                20, net.minecraft.network.chat.Component.m_237113_("Delay"));
        // When init runs again, oldVal carries the text from the previous box, so typed input is
        // kept instead of reverting to the saved delay.
        delayInput.m_94144_(oldVal);
        // The filter accepts only strings of digits, including the empty string, so no sign or
        // letter can be typed.
        delayInput.m_94153_(s -> s.matches("\\d*"));
        this.m_142416_(delayInput);

        // 2. Create Button
        int buttonWidth = 56;
        this.m_142416_(Button.m_253074_(net.minecraft.network.chat.Component.m_237115_("gui.done"), button -> {
            try {
                // An empty box, or a number beyond int range, throws NumberFormatException; the
                // handler then does nothing and the screen stays open.
                int delay = Integer.parseInt(delayInput.m_94155_());
                // The delay changes only through this packet; the screen itself never writes to
                // the block entity.
                ModNetworking.INSTANCE.sendToServer(new ModNetworking.UpdateTimerDelayPacket(
                        this.f_97732_.getBlockEntity().m_58899_(), delay));
                this.m_7379_(); // Close screen
            } catch (NumberFormatException ignored) {
            }
        }).m_252987_(this.f_97735_ + (this.f_97726_ - buttonWidth) / 2, this.f_97736_ + 60, buttonWidth, 20).m_253136_());

        // 3. Set Focus LAST
        this.m_7522_(this.delayInput);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Fills the whole panel with opaque grey; both colours here carry a full alpha byte.
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_,
                0xFFC6C6C6);
        guiGraphics.m_280637_(this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_, 0xFF000000);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draw title centered
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2, 6,
                4210752, false);

        // Display Block Facing
        net.minecraft.world.level.block.state.BlockState state = this.f_97732_.getBlockEntity().m_58900_();
        // The block entity's state supplies the facing and the mounting shown in the window.
        net.minecraft.core.Direction facing = state.m_61143_(RedstoneTimerBlock.f_54117_);
        net.minecraft.world.level.block.state.properties.AttachFace face = state.m_61143_(RedstoneTimerBlock.f_53179_);
        String directionName = facing.m_122433_();
        // For ceiling and floor mounts the facing name is replaced by down or up, while wall
        // mounts keep the facing's own name; the mounting name follows in brackets.
        if (face == net.minecraft.world.level.block.state.properties.AttachFace.CEILING) {
            directionName = "down";
        } else if (face == net.minecraft.world.level.block.state.properties.AttachFace.FLOOR) {
            directionName = "up";
        }
        net.minecraft.network.chat.Component facingText = net.minecraft.network.chat.Component.m_237110_(
                "gui.wariumtactics.redstone_timer.facing", directionName + " (" + face.m_7912_() + ")");
        guiGraphics.m_280614_(this.f_96547_, facingText,
                (this.f_97726_ - this.f_96547_.m_92852_(facingText)) / 2, 20, 4210752, false);

        // Draw label
        net.minecraft.network.chat.Component ticksLabel = net.minecraft.network.chat.Component
                .m_237115_("gui.wariumtactics.redstone_timer.ticks");
        // These sums must match those in m_7856_ so the label sits just left of the box. The label
        // is at startX and the box at startX + labelWidth + 5, with the label at y 40 inside the
        // box's band from 35 to 55.
        int inputWidth = 50;
        int labelWidth = this.f_96547_.m_92852_(ticksLabel);
        int totalWidth = labelWidth + 5 + inputWidth;
        int startX = (this.f_97726_ - totalWidth) / 2;
        guiGraphics.m_280614_(this.f_96547_, ticksLabel, startX, 40, 4210752, false);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 closes the window directly and is reported as handled before the default
        // handling in super runs.
        if (keyCode == 256) { // ESC
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        return super.m_6375_(mx, my, button);
    }
}
