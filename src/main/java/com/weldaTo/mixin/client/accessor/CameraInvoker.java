/*
 * Invoker mixin exposing Camera's setRotation, so code outside Camera can call it with yRot and
 * xRot.
 */
package com.weldaTo.mixin.client.accessor;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraInvoker {
    @Invoker("setRotation")
    void rs$invokeSetRotation(float yRot, float xRot);
}
