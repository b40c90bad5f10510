// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Canceled: the sound is not played. */
@Cancelable
public class PlayLevelSoundEvent extends Event {
    private final Level level;
    /**
     * Final here, so listeners can only cancel the sound; Forge's event also lets them swap it
     * with setSound.
     */
    private final Holder<SoundEvent> sound;

    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound) { this.level = level; this.sound = sound; }

    public Level getLevel() { return level; }
    public Holder<SoundEvent> getSound() { return sound; }

    public static class AtEntity extends PlayLevelSoundEvent {
        private final Entity entity;

        public AtEntity(Entity entity, Holder<SoundEvent> sound) { super(entity.m_9236_(), sound); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound) { super(level, sound); this.position = position; }

        public Vec3 getPosition() { return position; }
    }
}
