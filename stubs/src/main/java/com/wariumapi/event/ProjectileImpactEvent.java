// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.event;

import com.wariumapi.ballistics.ImpactContext;
import com.wariumapi.ballistics.ImpactResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a Warium projectile hits; listeners may turn off its own explosion. */
public class ProjectileImpactEvent extends Event {
    private final ImpactContext context;
    private final ImpactResult result = new ImpactResult();

    public ProjectileImpactEvent(ImpactContext context) { this.context = context; }

    public ImpactContext getContext() { return context; }
    public ImpactResult getImpactResult() { return result; }

    /** Host (the projectile's impact code): posts the impact and returns it; explode only if getImpactResult().isExplosionTriggered(). */
    public static ProjectileImpactEvent standInPost(Entity projectile, Vec3 hitPos) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(new ImpactContext(projectile, projectile.m_9236_(), hitPos));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
