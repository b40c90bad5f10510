// Stand-in for Minecraft: only what this mod calls, kept plain. Per-item cooldowns of a player, counted in its ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTick = new HashMap<>();
    private final Map<Item, Integer> startTick = new HashMap<>();
    private int tick;

    public boolean m_41519_(Item item) { return endTick.getOrDefault(item, 0) > tick; }
    public void m_41524_(Item item, int ticks) { endTick.put(item, tick + ticks); startTick.put(item, tick); }
    /** The part of the item's cooldown still to run, 1 at its start down to 0 (0 without one). */
    public float m_41521_(Item item, float partialTick) {
        Integer end = endTick.get(item);
        if (end == null) return 0.0F;
        int start = startTick.getOrDefault(item, tick);
        return end <= start ? 0.0F : Math.max(0.0F, Math.min(1.0F, (end - (tick + partialTick)) / (float) (end - start)));
    }
    /** One tick; cooldowns that ran out are dropped. */
    public void standInTick() { tick++; endTick.values().removeIf(end -> end <= tick); }
}
