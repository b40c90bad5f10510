// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * Registered under its field name, not Minecraft's item id.
     */
    public static final Item f_42398_ = register("f_42398_", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("f_42446_", new Item(new Item.Properties().m_41487_(16)));

    static Item register(String id, Item item) {
        net.minecraftforge.registries.ForgeRegistries.ITEMS.standInRegister(new net.minecraft.resources.ResourceLocation("minecraft", id), item);
        return item;
    }
}
