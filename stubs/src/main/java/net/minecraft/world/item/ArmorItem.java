// Stand-in for Minecraft: only what this mod calls, kept plain. A piece of armour for one slot; using it puts it on.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);
        private final EquipmentSlot slot;
        Type(EquipmentSlot slot) { this.slot = slot; }
        public EquipmentSlot standInSlot() { return slot; }
    }

    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties p) { super(p.m_41487_(1)); this.material = material; this.type = type; }

    public ArmorMaterial standInMaterial() { return material; }
    public Type standInType() { return type; }

    /** Use: swaps the stack in hand with what is worn in the slot. */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand), worn = player.m_6844_(type.slot);
        player.standInSetItemSlot(type.slot, stack);
        return InteractionResultHolder.m_19092_(worn, level.f_46443_);
    }
}
