// Stand-in for Minecraft: only what this mod calls, kept plain. Ids of blocks the mod names only by field are the field names.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block f_50016_ = register("air", new Block(air()));
    public static final Block f_50069_ = register("f_50069_", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50075_ = register("f_50075_", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));

    private static Properties air() { Properties p = Properties.m_284310_().m_60910_(); p.air = true; p.replaceable = true; return p; }

    static Block register(String id, Block b) {
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.standInRegister(new ResourceLocation("minecraft", id), b);
        return b;
    }
}
