package com.evvivo.common.camera.internal;

/**
 * Told by the camera service when the camera opens, closes or fails to open.
 */
public interface CameraServiceListener {

    void onCameraServiceAvailable();

    void onCameraServiceUnavailable();

    void onCameraOpenFailed();
}
