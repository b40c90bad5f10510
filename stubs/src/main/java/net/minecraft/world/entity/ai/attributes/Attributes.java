// Stand-in for Minecraft: only what this mod calls, kept plain. Attributes the mod names only by field carry the field name.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22279_ = new Attribute("attribute.name.f_22279_");
}
