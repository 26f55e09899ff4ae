package com.evvivo.common.camera;

/**
 * Camera options of the startup configuration and the camera manager.
 */
public final class CameraSettings {

    private CameraSettings() {
    }

    public enum CameraPosition {
        DEFAULT,
        BACK,
        FRONT
    }

    public enum CameraResolution {
        AUTO
    }

    public enum CameraFocusMode {
        CONTINUOUS
    }
}
