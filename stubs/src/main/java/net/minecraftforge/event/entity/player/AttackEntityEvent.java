// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** Canceled: the player's attack does not happen. */
@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player) { super(player); }
}
