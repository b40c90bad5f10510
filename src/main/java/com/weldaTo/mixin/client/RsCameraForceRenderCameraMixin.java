/*
 * Points the client's render camera at a remote entity while the RS camera view is active. Just
 * before GameRenderer calls LevelRenderer.renderLevel, the hook writes the target entity, its eye
 * position and its yaw and pitch into the shadowed Camera through the accessor and invoker mixins.
 * It leaves the camera alone when not viewing, when no client level exists, when the local player
 * rides a Valkyrien Skies ship, or when the target id is negative or the entity is not found.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.client.ValkyrienSkiesClientHelper;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.mixin.client.accessor.CameraAccessor;
import com.weldaTo.mixin.client.accessor.CameraInvoker;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 {@code GameRenderer.renderLevel} 内 {@code LevelRenderer.renderLevel} 调用之前，
 * 当 {@link RsCameraClientState#isViewing()} 时，把 {@link Camera} 的内部字段
 * 写成 RS 目标实体的 eye pos 与 yaw/xRot。
 */
@Mixin(GameRenderer.class)
public abstract class RsCameraForceRenderCameraMixin {

    /**
     * The Camera object that GameRenderer holds; the shadow gives the hook that same instance to
     * write into.
     */
    @Shadow private Camera f_109054_;

    @Inject(
        method = "renderLevel(FJLcom/mojang/blaze3d/vertex/PoseStack;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;FJZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lnet/minecraft/world/phys/Vec3;)V",
            shift = At.Shift.BEFORE
        )
    )
    private void rs$forceCameraBeforeRender(float partialTick, long nanos, PoseStack poseStack, CallbackInfo ci) {
        if (!RsCameraClientState.isViewing()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;

        // 玩家处于 VS 船上时不改写摄像机
        try {
            // The mod check comes first, so the helper is only touched when Valkyrien Skies is
            // loaded. The catch takes any Throwable, so a failing helper falls through to the
            // camera override.
            if (ModList.get().isLoaded("valkyrienskies")
                    && mc.f_91074_ != null
                    && ValkyrienSkiesHelper.getShipMountedToData(mc.f_91074_, null) != null) {
                return;
            }
        } catch (Throwable ignored) {
            // VS helper 加载异常 → 不阻断正常摄像机注入
        }

        int id = RsCameraClientState.getCameraEntityId();
        if (id < 0) return;
        Entity remote = mc.f_91073_.m_6815_(id);
        if (remote == null) return;

        // 加载了 VS 时，把目标实体的 eye pos 转换为世界渲染坐标
        Vec3 eyeSY = remote.m_20299_(partialTick);
        Vec3 eye = eyeSY;
        try {
            if (ModList.get().isLoaded("valkyrienskies")) {
                eye = com.weldaTo.compat.client.ValkyrienSkiesClientHelper.toWorldRenderCoordinates(
                    mc.f_91073_, eyeSY);
            }
        } catch (Throwable ignored) {
            // helper 加载异常 → 退化到原 eyeSY
        }

        // The (Object) cast is required because Camera does not implement the accessor at compile
        // time; Mixin adds the interface when the class loads.
        CameraAccessor ca = (CameraAccessor) (Object) f_109054_;
        ca.rs$setEntity(remote);
        ca.rs$setPosition(eye);
        ca.rs$setYRot(remote.m_146908_());
        ca.rs$setXRot(remote.m_146909_());
        // 同时调 Camera.setRotation 把它内部 forwards 向量也刷新一遍
        ((CameraInvoker) (Object) f_109054_).rs$invokeSetRotation(remote.m_146908_(), remote.m_146909_());
    }
}
