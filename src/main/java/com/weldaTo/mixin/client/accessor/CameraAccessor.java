/*
 * Accessor mixin on Camera: Mixin generates setters for its entity, position, xRot and yRot
 * fields, so the RS camera hook can write them directly.
 */
package com.weldaTo.mixin.client.accessor;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Camera.class)
public interface CameraAccessor {

    @Accessor("entity")
    void rs$setEntity(Entity entity);

    @Accessor("position")
    void rs$setPosition(Vec3 pos);

    @Accessor("xRot")
    void rs$setXRot(float v);

    @Accessor("yRot")
    void rs$setYRot(float v);
}
