// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

/** Posted at each named point of drawing the level. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final Matrix4f projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Camera camera, Matrix4f projectionMatrix) { this.stage = stage; this.camera = camera; this.projectionMatrix = projectionMatrix; }

    public Stage getStage() { return stage; }
    public Camera getCamera() { return camera; }
    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static final class Stage {
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        private final String name;

        private Stage(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
