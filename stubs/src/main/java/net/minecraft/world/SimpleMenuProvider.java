// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    private final Constructor constructor;
    private final Component title;

    public SimpleMenuProvider(Constructor constructor, Component title) { this.constructor = constructor; this.title = title; }

    @Override public Component m_5446_() { return title; }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return constructor.m_7208_(id, inventory, player); }

    /**
     * This interface is nested here, while the game's constructor takes MenuConstructor from
     * net.minecraft.world.inventory.
     */
    public interface Constructor { AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player); }
}
