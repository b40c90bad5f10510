// Stand-in for Minecraft: only what this mod calls, kept plain. Stat types the mod names only by field carry the field name.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("f_12982_");
}
