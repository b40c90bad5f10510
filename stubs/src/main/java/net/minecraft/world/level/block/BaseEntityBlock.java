// Stand-in for Minecraft: only what this mod calls, kept plain. A block that has a block entity.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties p) { super(p); }
}
