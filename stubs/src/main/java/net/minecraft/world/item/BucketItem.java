// Stand-in for Minecraft: only what this mod calls, kept plain. An item holding one bucket of a fluid.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties p) { super(p); this.content = content; }

    public Fluid getFluid() { return content; }
}
