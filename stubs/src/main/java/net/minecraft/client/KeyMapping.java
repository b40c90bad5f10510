// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** A key binding: held state plus the presses not yet consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public void m_7249_(boolean down) { this.down = down; }    // set down
    public boolean m_90857_() { return down; }                 // is down

    /** Consume one press; false when none is left. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Host: the key goes down (counting a press) or up. */
    public void standInPress(boolean pressed) {
        if (pressed && !down) clicks++;
        down = pressed;
    }

    /** Host: one press and release of the keyboard key (a GLFW key code), for every mapping bound to it. */
    public static void standInPressKey(int key) {
        for (KeyMapping m : ALL) if (m.key == key) { m.standInPress(true); m.standInPress(false); }
    }

    public String standInName() { return name; }
    public int standInKey() { return key; }
    public String standInCategory() { return category; }
}
