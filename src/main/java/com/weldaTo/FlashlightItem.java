/*
 * Keeps a held flashlight lit for FlashlightHandler: whenever m_6883_ runs for a Player in a level
 * whose f_46443_ is false, holding this stack in either hand resets that player's two-tick light
 * countdown.
 */
package com.weldaTo;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FlashlightItem extends Item {
    
    public FlashlightItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_ && entity instanceof Player player) {
            // This is a reference comparison, so only this very stack instance counts as held.
            boolean inHand = player.m_21205_() == stack || player.m_21206_() == stack;
            
            if (inHand) {
                FlashlightHandler.updateFlashlight(player);
            }
        }
    }
}
