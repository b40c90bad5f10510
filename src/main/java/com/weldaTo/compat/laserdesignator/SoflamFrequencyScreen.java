/*
 * Client screen for entering a designator frequency for one hand. m_7856_ builds a digits-only
 * input, prefilled from the held stack, and a Set button. The button or keys 257 and 335 call
 * submit, which parses and checks the value and writes it to the local stack. submit then sends
 * SetSoflamFrequencyC2SPacket so the server stores it too, and calls m_7379_. The render method
 * draws the title, a hint and any validation message around the widgets.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.compat.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class SoflamFrequencyScreen extends Screen {
    private final InteractionHand hand;
    private EditBox frequencyInput;
    /**
     * Starts empty, and render draws it only after submit puts text in it.
     */
    private Component validationMessage = Component.m_237119_();

    private SoflamFrequencyScreen(InteractionHand hand) {
        super(Component.m_237113_("SOFLAM FM Frequency"));
        // A null hand falls back to MAIN_HAND.
        this.hand = hand == null ? InteractionHand.MAIN_HAND : hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new SoflamFrequencyScreen(hand));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // render recomputes the same cx and top, so text and widgets line up. The title is at top,
        // input at top+22, button at top+49, hint at top+75 and error at top+88.
        int top = this.f_96544_ / 2 - 34;
        // Without a client or local player, the box is prefilled from ItemStack.f_41583_ through
        // LaserFrequency.get.
        ItemStack held = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_21120_(this.hand)
                : ItemStack.f_41583_;

        this.frequencyInput = new EditBox(this.f_96547_, cx - 70, top + 22, 140, 20, Component.m_237113_("Frequency in Hz"));
        // Nine characters matches the nine digits of MAX_HZ. With the digit filter, the largest
        // possible input, 999999999, still fits in an int for parseInt.
        this.frequencyInput.m_94199_(9);
        this.frequencyInput.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.frequencyInput.m_94144_(Integer.toString(LaserFrequency.get(held)));
        this.m_142416_(this.frequencyInput);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Set"), button -> this.submit())
                .m_252987_(cx - 45, top + 49, 90, 20)
                .m_253136_());

        this.m_264313_(this.frequencyInput);
    }

    private void submit() {
        int frequency;
        try {
            // An empty box throws here and shows the positive-integer message.
            frequency = Integer.parseInt(this.frequencyInput.m_94155_());
        } catch (NumberFormatException ignored) {
            this.validationMessage = Component.m_237113_("Enter a positive integer.");
            return;
        }

        // Catches inputs such as "0" or "000", which pass the digit filter.
        if (frequency <= 0) {
            this.validationMessage = Component.m_237113_("Frequency must be greater than zero.");
            return;
        }

        // The value is already in range after the checks above. The clamp keeps the local write
        // and the packet consistent with LaserFrequency.
        frequency = LaserFrequency.sanitize(frequency);
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // The local write shows the new value in the tooltip at once. The server's copy comes
            // from the packet sent next.
            LaserFrequency.set(this.f_96541_.f_91074_.m_21120_(this.hand), frequency);
        }
        ModNetworking.INSTANCE.sendToServer(new SetSoflamFrequencyC2SPacket(this.hand, frequency));
        this.m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys 257 and 335 submit the value instead of reaching the widgets.
        if (keyCode == 257 || keyCode == 335) {
            this.submit();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before super so the widgets paint on top of it.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 34;
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFFFF);
        graphics.m_280137_(this.f_96547_, "Positive integer [Hz]", cx, top + 75, 0xFFAAAAAA);
        if (!this.validationMessage.getString().isEmpty()) {
            graphics.m_280653_(this.f_96547_, this.validationMessage, cx, top + 88, 0xFFFF5555);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
