// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Canceled: the mount or dismount does not happen. */
@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final boolean mounting;

    public EntityMountEvent(Entity entityMounting, boolean isMounting) { super(entityMounting); this.mounting = isMounting; }

    public Entity getEntityMounting() { return getEntity(); }
    public boolean isDismounting() { return !mounting; }
}
