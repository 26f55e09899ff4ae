package com.evvivo.common.services.sensors.internal;

/**
 * Told when the device motion service starts and stops.
 */
public interface DeviceMotionCallback {

    void onStarted();

    void onStopped();
}
