// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private static String modId;
    private static IEventBus modEventBus;

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Host: called before the @Mod class is constructed. */
    public static void standInBegin(String id, IEventBus modBus) { modId = id; modEventBus = modBus; }

    public static String standInModId() { return modId; }
}
