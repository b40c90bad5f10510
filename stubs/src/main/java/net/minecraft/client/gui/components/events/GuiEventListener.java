// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and key input. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; } // mouse clicked
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; } // key pressed
    default boolean m_5534_(char codePoint, int modifiers) { return false; }           // char typed
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }            
    void setFocused(boolean focused);
    boolean m_93696_();                                                                  // focused
}
