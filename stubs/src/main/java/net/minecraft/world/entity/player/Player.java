// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> STAND_IN_TYPE = EntityType.Builder.<Player>m_20704_((t, l) -> null, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu(inventory, true, this);
    public AbstractContainerMenu f_36096_ = f_36095_;
    /** Messages shown to this player (chat and action bar), for reading back. */
    public final List<Component> standInMessages = new ArrayList<>();

    protected Player(Level level, String name) { super(STAND_IN_TYPE, level); this.name = name; }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return abilities.f_35937_; }
    /**
     * Never a spectator in this stub, while in Minecraft this follows the game mode.
     */
    public boolean m_5833_() { return false; }
    /**
     * The action-bar flag is ignored, so both kinds of message land in the same list. Minecraft
     * shows them in different places on screen.
     */
    public void m_5661_(Component message, boolean actionBar) { standInMessages.add(message); }
    public void m_213846_(Component message) { standInMessages.add(message); }
    public void m_6915_() { f_36096_ = f_36095_; }
    /** Drops the stack as an item entity in front of the player. */
    public net.minecraft.world.entity.item.ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        // The drop gets no motion and keeps a pickup delay of 0, and `randomly` is ignored.
        // Minecraft throws the item forward or in a random direction and sets a 40-tick pickup
        // delay.
        var e = new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        m_9236_().m_7967_(e);
        return e;
    }
    public String standInName() { return name; }
    private com.mojang.authlib.GameProfile profile;
    public com.mojang.authlib.GameProfile m_36316_() { if (profile == null) profile = new com.mojang.authlib.GameProfile(m_20148_(), name); return profile; }
    @Override public net.minecraft.sounds.SoundSource m_5720_() { return net.minecraft.sounds.SoundSource.PLAYERS; }
    /** Puts the stack into the inventory; false if it did not fit. */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    public net.minecraft.world.item.ItemCooldowns m_36335_() { return cooldowns; }
    /** Ticks the cooldowns and lets each carried item tick (main inventory, armour, off hand), between the PlayerTickEvents. */
    @Override public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.standInTick();
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            ItemStack s = inventory.f_35974_.get(i);
            if (!s.m_41619_()) s.m_41720_().m_6883_(s, m_9236_(), this, i, i == inventory.f_35977_);
        }
        for (var list : java.util.List.of(inventory.f_35975_, inventory.f_35976_))   // armour, then the off hand
            for (int i = 0; i < list.size(); i++) if (!list.get(i).m_41619_()) list.get(i).m_41720_().m_6883_(list.get(i), m_9236_(), this, i, false);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    @Override public ItemStack m_6844_(net.minecraft.world.entity.EquipmentSlot slot) {
        Inventory inv = m_150109_();
        return switch (slot) {
            case MAINHAND -> inv.m_36056_();
            case OFFHAND -> inv.f_35976_.get(0);
            default -> inv.f_35975_.get(slot.ordinal() - 2);
        };
    }
    @Override public void standInSetItemSlot(net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        Inventory inv = m_150109_();
        switch (slot) {
            case MAINHAND -> inv.f_35974_.set(inv.f_35977_, stack);
            case OFFHAND -> inv.f_35976_.set(0, stack);
            default -> inv.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public net.minecraft.world.food.FoodData m_36324_() { return foodData; }

    /** Statistics by stat, counted up by m_36246_. */
    public final java.util.Map<net.minecraft.stats.Stat<?>, Integer> standInStats = new java.util.LinkedHashMap<>();
    public void m_36246_(net.minecraft.stats.Stat<?> stat) { standInStats.merge(stat, 1, Integer::sum); }
    @Override public Component m_7755_() { return Component.m_237113_(name); }
}
