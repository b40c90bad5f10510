/*
 * Turns using the item into a thrown projectile: the stored factory builds the entity from the
 * level and thrower, the entity takes the held stack, and it is then aimed along the player's view
 * and added to the world.
 */
package com.weldaTo;

import java.util.function.BiFunction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A hand grenade: using it throws the projectile that the factory makes, and one item is used up
 * unless the player is in creative mode.
 */
public class GrenadeItem extends Item {
    /**
     * Called with the level and the thrower; ModItems passes entity constructors such as
     * FlashbangEntity::new.
     */
    private final BiFunction<Level, LivingEntity, ? extends ThrowableItemProjectile> projectile;

    public GrenadeItem(Item.Properties properties, BiFunction<Level, LivingEntity, ? extends ThrowableItemProjectile> projectile) {
        super(properties);
        this.projectile = projectile;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server builds and adds the entity, while the stack shrinks on both sides so the
        // client's copy matches.
        if (!level.f_46443_) {
            ThrowableItemProjectile thrown = projectile.apply(level, player);
            thrown.m_37446_(stack);
            // The player's pitch and yaw with no extra roll, speed 1.5 and inaccuracy 1.0.
            thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
            level.m_7967_(thrown);
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
