// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties p) { super(p); }
}
