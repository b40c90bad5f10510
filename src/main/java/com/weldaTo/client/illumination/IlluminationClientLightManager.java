/*
 * An empty final class whose private constructor keeps it from being instantiated.
 */
package com.weldaTo.client.illumination;

public final class IlluminationClientLightManager {
    private IlluminationClientLightManager() {
    }

}
