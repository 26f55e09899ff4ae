/*
 * Declares what a camera owner can change while the camera runs: flash, facing position, zoom,
 * focus mode, manual focus distance and the GL texture for preview frames. Getters report the
 * current values, and isManualFocusAvailable reports whether the focus distance calls apply.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * Controls of the running camera that the camera manager forwards to.
 */
public interface CameraController {

    void setFlashLightEnabled(boolean enabled);

    boolean isFlashLightEnabled();

    CameraSettings.CameraPosition getCameraPosition();

    void setCameraPosition(CameraSettings.CameraPosition cameraPosition);

    float getCurrentZoomLevel();

    float getMaxZoomLevel();

    void setZoomLevel(float zoomLevel);

    CameraSettings.CameraFocusMode getFocusMode();

    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    float getManualFocusDistance();

    void setManualFocusDistance(float manualFocusDistance);

    boolean isManualFocusAvailable();

    void setTextureId(int textureId);
}
