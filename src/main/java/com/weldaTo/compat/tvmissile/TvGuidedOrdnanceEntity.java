/*
 * Contract for guided ordnance that a player can steer through a camera: it exposes the
 * controller's UUID and the camera entity id, accepts view angles, and can end control or
 * self-destruct.
 */
package com.weldaTo.compat.tvmissile;

import java.util.Optional;
import java.util.UUID;

public interface TvGuidedOrdnanceEntity {
    Optional<UUID> getControllerUuid();

    void clearController();

    int getCameraEntityId();

    void setCameraEntityId(int cameraEntityId);

    void setDesiredView(float yaw, float pitch);

    void stopControllerView(boolean spawnStaticOnController);

    void selfDestruct();
}
