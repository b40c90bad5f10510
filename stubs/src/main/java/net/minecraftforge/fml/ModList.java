// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: marks mods (the mod itself, Minecraft, Forge, the stand-in mods) as loaded. */
    public void standInAdd(String... modIds) { loaded.addAll(Set.of(modIds)); }
}
