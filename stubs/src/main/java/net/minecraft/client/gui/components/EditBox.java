// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** One-line text field: typed characters go in at the cursor while focused; a filter can refuse a value. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Set the value (ignored if the filter refuses it); cut to the max length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() { return value; }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) { value = value.substring(0, maxLength); cursor = Math.min(cursor, maxLength); changed(); }
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94194_(boolean visible) { this.visible = visible; }

    /** Can take input now: visible, focused and editable. */
    public boolean m_94204_() { return visible && m_93696_() && editable; }

    /** Tick: only the cursor blinks, which is not drawn here. */
    public void m_94120_() { }

    public void setEditable(boolean editable) { this.editable = editable; }

    private void changed() { if (responder != null) responder.accept(value); }

    private void replace(int from, int to, String insert) {
        String next = value.substring(0, from) + insert + value.substring(to);
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursor = from + insert.length();
        changed();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_94204_() || c < 32 || c == 127 || c == '\u00a7') return false;
        replace(cursor, cursor, String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) return false;
        // Modifiers are ignored, so there is no text selection, word jump or Ctrl+A/C/V/X as in
        // the game's field.
        switch (keyCode) {
            case 259 -> { if (cursor > 0) replace(cursor - 1, cursor, ""); }              // backspace
            case 261 -> { if (cursor < value.length()) replace(cursor, cursor + 1, ""); } // delete
            case 263 -> cursor = Math.max(0, cursor - 1);                                    // left
            case 262 -> cursor = Math.min(value.length(), cursor + 1);                       // right
            case 268 -> cursor = 0;                                                          // home
            case 269 -> cursor = value.length();                                             // end
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mx, double my) {
        // Unlike the game, the horizontal scroll of a long value is not counted when placing the
        // cursor.
        cursor = Math.max(0, Math.min(value.length(), ((int) mx - x - 4) / 6));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        // The whole value is drawn from its start, with no cursor, highlight or scrolling.
        g.m_280056_(font, value, x + 4, y + (height - 8) / 2, editable ? 0xE0E0E0 : 0x707070, true);
    }
}
