// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen: a title, widgets, a focused listener; input goes to the widgets. */
public abstract class Screen {
    protected final Component f_96539_;   // title
    protected Minecraft f_96541_;         // minecraft
    protected Font f_96547_;              // font
    public int f_96543_;                  // width
    public int f_96544_;                  // height
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** Host: open with the window's gui size; clears the widgets and runs m_7856_. */
    public void standInInit(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    /** Init: subclasses add their widgets here. */
    protected void m_7856_() { }

    /** Tick. */
    public void m_86600_() { }

    public boolean m_7043_() { return true; }   // pauses the game

    protected <T extends AbstractWidget> T m_142416_(T widget) {   // add renderable widget
        widgets.add(widget);
        return widget;
    }

    public void m_7522_(GuiEventListener listener) {   // set focused
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }   // set initial focus

    public GuiEventListener standInFocused() { return focused; }

    public List<AbstractWidget> standInWidgets() { return widgets; }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {   // render
        for (AbstractWidget w : new ArrayList<>(widgets)) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }   // dark background

    public boolean m_6375_(double mouseX, double mouseY, int button) {   // mouse clicked
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                m_7522_(w);
                return true;
            }
        }
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {   // key pressed; Escape closes
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {   // char typed
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    public void m_7379_() {   // on close
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }
}
