// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> from;

        /**
         * The to argument is ignored here; Forge keeps it for getTo().
         */
        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> from, ResourceKey<Level> to) { super(player); this.from = from; }

        public ResourceKey<Level> getFrom() { return from; }
    }

    /** Fired when a new player object replaces the old one (respawn, return from the End). */
    public static class Clone extends PlayerEvent {
        private final Player original;

        /**
         * Forge's Clone also records whether it followed a death.
         */
        public Clone(Player newPlayer, Player original) { super(newPlayer); this.original = original; }

        public Player getOriginal() { return original; }
    }
}
