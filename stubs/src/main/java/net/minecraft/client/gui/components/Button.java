// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Clickable button: a click (or Enter/Space while focused) calls its OnPress. */
public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /** Press the button. */
    public void onPress() { onPress.onPress(this); }

    @Override public void onClick(double mx, double my) { onPress(); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter, Space and keypad Enter press the button, as in the game, but no click sound plays
        // here.
        if (!active || !visible || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat colour fill stands in for the game's textured button.
        g.m_280509_(x, y, x + width, y + height, active ? (isMouseOver(mouseX, mouseY) ? 0xFF8080A0 : 0xFF606060) : 0xFF303030);
        g.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        /** Position and size. */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
