package com.evvivo.common.camera.internal;

/**
 * An open camera, as handed to the camera manager.
 */
public interface CameraConnection {

    CameraController getCameraController();
}
