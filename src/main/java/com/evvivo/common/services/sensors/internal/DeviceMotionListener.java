package com.evvivo.common.services.sensors.internal;

/**
 * Receives the fused device motion: sensor accuracy and the orientation and rotation matrices
 * (4x4, column-major).
 */
public interface DeviceMotionListener {

    void onAccuracyChanged(int sensorAccuracy);

    void onDeviceOrientationChanged(float[] matrix);

    void onDeviceRotationChanged(float[] rotationMatrix);
}
