// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    public BlockEvent(LevelAccessor level, BlockPos pos) { this.level = level; this.pos = pos; }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    /** Canceled: the block is not broken. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        /**
         * Forge's BreakEvent also carries the broken block's state and an experience amount; this
         * stub holds only level, position and player.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, Player player) { super(level, pos); this.player = player; }

        public Player getPlayer() { return player; }
    }

    /** Canceled: the placed block is taken back. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, Entity entity) { super(level, pos); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }
}
