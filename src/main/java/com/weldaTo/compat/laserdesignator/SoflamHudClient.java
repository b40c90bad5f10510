/*
 * Runs the client side of the laser designator scope. Each client tick it hides the local player's
 * own glare entities, keeps the optional toggle mode for the use button in step, sends a paint
 * packet on a fresh attack press while scoping, and acts when scoping starts or stops. During
 * level rendering it projects friendly paint points into normalized device coordinates and stores
 * them in a shared list. The hotbar overlay pass later turns that list into textured markers and
 * adds a rangefinder readout. The list is replaced as a whole each frame, so the overlay draws the
 * last finished projection.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.ModItems;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.config.WariumTacticsClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;
import org.valkyrienskies.mod.common.world.RaycastUtilsKt;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class SoflamHudClient {
    /**
     * Each path is built by texture() in the wariumtactics namespace; the infantry textures mark
     * own and lost paints, the vehicle textures mark remote paints seen through the camera view.
     */
    private static final ResourceLocation INFANTRY_PAINTED = texture("infantry_paint_successful");
    private static final ResourceLocation INFANTRY_LOST = texture("infantry_paint_lost");
    private static final ResourceLocation VEHICLE_SELECTED = texture("vehicle_paint_selected");
    private static final ResourceLocation VEHICLE_LOCK = texture("vehicle_paint_lock");
    /**
     * Opaque green in ARGB, used for both rangefinder text lines.
     */
    private static final int HUD_COLOR = 0xFF55FF55;
    /**
     * Markers are drawn as a square of this many GUI pixels centred on the projected point; half
     * of it (32) is also the off-screen culling margin.
     */
    private static final int MARKER_GUI_PIXELS = 64;
    private static final float MARKER_OPACITY = 0.75F;
    /**
     * Written only by onRenderLevel and read by the overlay pass; it always holds an immutable
     * list, so the overlay never sees a half-built one.
     */
    private static List<ProjectedMarker> projectedMarkers = List.of();
    /**
     * Scoping state from the previous tick, so the tick handler only acts on transitions.
     */
    private static boolean wasScoping;
    /**
     * Attack state from the previous tick, used for edge detection so a held attack sends one
     * packet.
     */
    private static boolean attackWasDown;
    /**
     * True while toggle mode keeps the scope in use after the button is let go; set and cleared in
     * onMouseButton, also cleared by maintainToggleState.
     */
    private static boolean toggleScoped;

    private SoflamHudClient() {
    }

    /**
     * True only when a player exists, its item-use check passes and the stack it reports as in use
     * is the laser designator scope.
     */
    public static boolean isScoping() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_6117_()
                && minecraft.f_91074_.m_21211_().m_150930_((Item) ModItems.LASER_DESIGNATOR_SCOPE.get());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so this work runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        hideOwnGlare(minecraft);
        maintainToggleState(minecraft);
        boolean scoping = isScoping();
        boolean attackDown = minecraft.f_91066_.f_92096_.m_90857_();
        // Rising edge only: if attack is held for 20 ticks while scoping, exactly one packet is
        // sent, on the first tick.
        if (scoping && attackDown && !attackWasDown) {
            ModNetworking.INSTANCE.sendToServer(new SoflamPaintActionC2SPacket());
        }
        // Updated on every tick even when not scoping, so an attack already held when scoping
        // begins does not fire a paint.
        attackWasDown = attackDown;
        // Everything below runs only on the tick where the scoping state changes.
        if (scoping == wasScoping) return;
        wasScoping = scoping;
        try {
            // Any failure of this renderer call is swallowed so the tick handler never throws.
            minecraft.f_91063_.m_109106_(minecraft.m_91288_());
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only button 1, the GLFW right mouse button, is handled.
        if (event.getButton() != 1) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // In any of these cases the event passes through untouched and toggle mode plays no part.
        if (!WariumTacticsClientConfig.SOFLAM_TOGGLE_USE.get()
                || minecraft.f_91074_ == null
                || minecraft.f_91080_ != null
                || minecraft.f_91074_.m_6144_()
                || !isHoldingSoflam(minecraft)) return;

        // While toggled, swallow the release so the item keeps being used
        if (event.getAction() == GLFW.GLFW_RELEASE && toggleScoped) {
            event.setCanceled(true);
            return;
        }
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        // The first press only arms the toggle and is not cancelled, so the normal item use
        // starts.
        if (!toggleScoped) {
            toggleScoped = true;
            return;
        }
        // A second press ends the toggle; it is cancelled so it does not start a new use, and the
        // held use is then released.
        toggleScoped = false;
        event.setCanceled(true);
        releaseSoflam(minecraft);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // While scoping, the attack interaction and hand swing are suppressed; the attack key is
        // handled instead by the edge check in onClientTick.
        if (!event.isAttack() || !isScoping()) return;
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Drawing hooks onto the hotbar overlay only, so markers and readout are drawn once per
        // frame.
        if (event.getOverlay() == null || !event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        renderProjectedMarkers(graphics, width, height);
        // Markers are drawn whenever any were projected; the rangefinder only while scoping.
        if (isScoping()) renderRangefinder(graphics, minecraft.f_91062_, minecraft, width, height);
    }

    private static void renderRangefinder(GuiGraphics graphics, Font font, Minecraft minecraft, int width, int height) {
        // Ray is cast from the camera up to 1800 blocks.
        BlockHitResult hit = currentSightHit(minecraft, 1800.0);
        int centerX = width / 2;
        int centerY = height / 2;

        // With no hit, dashes fill the same two slots, 30 and 42 pixels below centre, so the
        // layout stays fixed.
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
            graphics.m_280137_(font, "---", centerX, centerY + 30, HUD_COLOR);
            graphics.m_280137_(font, "--- m", centerX, centerY + 42, HUD_COLOR);
            return;
        }

        Vec3 point = hit.m_82450_();
        Vec3 eye = minecraft.f_91063_.m_109153_().m_90583_();
        // Locale.ROOT fixes the number format; %.0f rounds, so an X of 12.6 shows as 13.
        String coordinates = String.format(
                Locale.ROOT,
                "X %.0f  Y %.0f  Z %.0f",
                point.f_82479_,
                point.f_82480_,
                point.f_82481_
        );
        // Distance is measured from the camera position, the same origin the raycast uses.
        String distance = String.format(Locale.ROOT, "%.0f m", point.m_82554_(eye));
        graphics.m_280137_(font, coordinates, centerX, centerY + 30, HUD_COLOR);
        graphics.m_280137_(font, distance, centerX, centerY + 42, HUD_COLOR);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage is used; its camera and projection matrix match the frame
        // being drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            // Cleared so markers from a previous world are not drawn with no world loaded.
            projectedMarkers = List.of();
            return;
        }

        Camera camera = event.getCamera();
        Matrix4f projection = event.getProjectionMatrix();
        // Level game time serves as the tick clock for the lost-paint blink.
        long now = minecraft.f_91073_.m_46467_();
        List<ProjectedMarker> nextMarkers = new ArrayList<>();

        Vec3 own = com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.ownPaint();
        // Own paint is always offered; addProjectedMarker skips a null point.
        addProjectedMarker(nextMarkers, camera, projection, own, INFANTRY_PAINTED);
        var ownLost = com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.ownLost();
        if (ownLost != null && shouldBlinkLost(now, ownLost.startedTick())) {
            addProjectedMarker(nextMarkers, camera, projection, ownLost.point(), INFANTRY_LOST);
        }

        // Remote paints and remote lost markers are shown only while RsCameraClientState reports
        // viewing.
        if (RsCameraClientState.isViewing()) {
            for (var paint : com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.remotePaints().entrySet()) {
                // The designator matching the locked key gets the lock texture, every other remote
                // paint the selected texture.
                ResourceLocation texture = paint.getKey().equals(com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.lockedDesignator())
                        ? VEHICLE_LOCK
                        : VEHICLE_SELECTED;
                if (texture == VEHICLE_LOCK && !com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.shouldRenderLocked(paint.getKey())) {
                    continue;
                }
                addProjectedMarker(nextMarkers, camera, projection, paint.getValue(), texture);
            }
            for (var lost : com.weldaTo.compat.laserdesignator.FriendlyPaintClientState.remoteLost().values()) {
                if (shouldBlinkLost(now, lost.startedTick())) {
                    addProjectedMarker(nextMarkers, camera, projection, lost.point(), INFANTRY_LOST);
                }
            }
        }
        // An immutable copy is published so the overlay reads a finished list.
        projectedMarkers = List.copyOf(nextMarkers);
    }

    // Three short blinks within 40 ticks after the paint was lost
    private static boolean shouldBlinkLost(long now, long started) {
        // A negative age is clamped to 0 and shows. Visible at ages 0–6, 13–19 and 26–32, hidden
        // otherwise; e.g. age 15 returns true and age 22 returns false.
        long age = Math.max(0L, now - started);
        if (age >= 40L) return false;
        return age < 7L || (age >= 13L && age < 20L) || (age >= 26L && age < 33L);
    }

    // Projects a world point into normalized device coordinates using the camera basis
    private static void addProjectedMarker(
            List<ProjectedMarker> markers,
            Camera camera,
            Matrix4f projection,
            Vec3 point,
            ResourceLocation texture
    ) {
        if (point == null || texture == null) return;
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 relative = point.m_82546_(cameraPosition);
        Vector3f look = camera.m_253058_();
        Vector3f up = camera.m_253028_();
        Vector3f left = camera.m_252775_();
        // Depth is the dot product with the look vector, the distance along the view direction.
        double depth = relative.f_82479_ * look.x()
                + relative.f_82480_ * look.y()
                + relative.f_82481_ * look.z();
        // Points behind or within 0.05 of the camera plane are dropped, as are points beyond 2000
        // blocks; comparing squared lengths avoids a square root.
        if (depth < 0.05 || relative.m_82556_() > 2000.0 * 2000.0) return;

        // Negated because the camera's left vector points opposite to view-space +x.
        float viewX = (float) -(relative.f_82479_ * left.x()
                + relative.f_82480_ * left.y()
                + relative.f_82481_ * left.z());
        float viewY = (float) (relative.f_82479_ * up.x()
                + relative.f_82480_ * up.y()
                + relative.f_82481_ * up.z());
        // View space looks down negative z, hence -depth, with w set to 1 for a point.
        Vector4f clip = projection.transform(new Vector4f(viewX, viewY, (float) -depth, 1.0F));
        // Guards the perspective divide against a zero, negative or non-finite w.
        if (!Float.isFinite(clip.w) || clip.w <= 0.00001F) return;

        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)) return;

        markers.add(new ProjectedMarker(ndcX, ndcY, texture));
    }

    private static void renderProjectedMarkers(GuiGraphics graphics, int width, int height) {
        if (projectedMarkers.isEmpty()) return;
        int halfSize = MARKER_GUI_PIXELS / 2;
        // Markers get 75% alpha here; the tint is reset to full after the loop so later HUD
        // drawing is not faded.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, MARKER_OPACITY);
        for (ProjectedMarker marker : projectedMarkers) {
            // Maps NDC -1..1 to pixels, with y flipped; for width 480 and ndcX 0.5, (0.25 + 0.5) ×
            // 480 = 360; for height 270 and ndcY 0.5, (0.5 − 0.25) × 270 = 67.5, rounded to 68.
            int centerX = Math.round((marker.ndcX() * 0.5F + 0.5F) * width);
            int centerY = Math.round((0.5F - marker.ndcY() * 0.5F) * height);
            // Skipped only when fully off-screen; a partly visible marker is still drawn.
            if (centerX + halfSize < 0
                    || centerX - halfSize > width
                    || centerY + halfSize < 0
                    || centerY - halfSize > height) {
                continue;
            }
            // The full texture, from u,v 0, is drawn into a square of MARKER_GUI_PIXELS.
            graphics.m_280163_(
                    marker.texture(),
                    centerX - halfSize,
                    centerY - halfSize,
                    0.0F,
                    0.0F,
                    MARKER_GUI_PIXELS,
                    MARKER_GUI_PIXELS,
                    MARKER_GUI_PIXELS,
                    MARKER_GUI_PIXELS
            );
        }
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static BlockHitResult currentSightHit(Minecraft minecraft, double range) {
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 from = camera.m_90583_();
        // Direction is built from the camera's two angles, normalized, then scaled by range to get
        // the end point.
        Vec3 look = Vec3.m_82498_(camera.m_90589_(), camera.m_90590_()).m_82541_();
        Vec3 to = from.m_82549_(look.m_82490_(range));
        // Collision shapes are hit, fluids are ignored, and the player is the context entity.
        ClipContext context = new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.f_91074_
        );
        try {
            // The Valkyrien Skies raycast also hits ships; if it throws anything, the plain level
            // clip is used.
            return RaycastUtilsKt.clipIncludeShips(minecraft.f_91073_, context, true, null);
        } catch (Throwable ignored) {
            return minecraft.f_91073_.m_45547_(context);
        }
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation(
                "wariumtactics",
                "textures/gui/laser_designation/" + name + ".png"
        );
    }

    /**
     * Either of the two stacks checked on the player may hold the scope.
     */
    private static boolean isHoldingSoflam(Minecraft minecraft) {
        return minecraft.f_91074_ != null
                && (minecraft.f_91074_.m_21205_().m_150930_((Item) ModItems.LASER_DESIGNATOR_SCOPE.get())
                || minecraft.f_91074_.m_21206_().m_150930_((Item) ModItems.LASER_DESIGNATOR_SCOPE.get()));
    }

    /**
     * Does nothing unless the toggle is active; once any condition fails, for example the scope is
     * no longer in use, the toggle is cleared and the use is released.
     */
    private static void maintainToggleState(Minecraft minecraft) {
        if (!toggleScoped) return;
        if (!WariumTacticsClientConfig.SOFLAM_TOGGLE_USE.get()
                || minecraft.f_91074_ == null
                || minecraft.f_91073_ == null
                || minecraft.f_91080_ != null
                || !isHoldingSoflam(minecraft)
                || !isScoping()) {
            toggleScoped = false;
            releaseSoflam(minecraft);
        }
    }

    private static void releaseSoflam(Minecraft minecraft) {
        if (minecraft.f_91066_ != null) {
            // A key mapping is given false so the held input does not keep the use going.
            minecraft.f_91066_.f_92095_.m_7249_(false);
        }
        // Release is only requested while the player's item-use check still passes.
        if (minecraft.f_91072_ != null && minecraft.f_91074_ != null && minecraft.f_91074_.m_6117_()) {
            minecraft.f_91072_.m_105277_(minecraft.f_91074_);
        }
    }

    private static void hideOwnGlare(Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        UUID localPlayerId = minecraft.f_91074_.m_20148_();
        // Scans glare entities within 8 blocks of the player's bounding box each tick, acting only
        // on those whose owner UUID matches the local player.
        for (LaserDesignatorGlareEntity glare : minecraft.f_91073_.m_45976_(
                LaserDesignatorGlareEntity.class,
                minecraft.f_91074_.m_20191_().m_82400_(8.0)
        )) {
            if (localPlayerId.equals(glare.getOwnerUuid())) {
                glare.m_146870_();
            }
        }
    }

    /**
     * Stores normalized device coordinates rather than pixels, so the screen position is worked
     * out from the overlay's current size at draw time.
     */
    private record ProjectedMarker(float ndcX, float ndcY, ResourceLocation texture) {
    }
}
