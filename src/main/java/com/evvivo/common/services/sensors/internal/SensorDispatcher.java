/*
 * Fans device motion events out to listeners and ties sensor activity to the listener count. The
 * constructor picks a rotation-vector manager when the gyroscope feature is present and a
 * compass/accelerometer manager otherwise. The sensor manager runs only while the state is STARTED
 * and at least one listener is present. The change from zero listeners to one, or from one to
 * zero, starts or stops it.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class SensorDispatcher {

    /**
     * Passed straight to SensorManager.registerListener by both managers.
     */
    final int samplingRate;

    private enum LifecycleState {INITIALIZED, STARTED, STOPPED, DESTROYED}

    /**
     * Copied on write: listeners are added and removed while the worker thread dispatches.
     */
    private final List<DeviceMotionListener> listeners = new CopyOnWriteArrayList<>();
    private final SensorInstanceManager instanceManager;

    private LifecycleState state = LifecycleState.INITIALIZED;

    SensorDispatcher(Context context, final int samplingRate) {
        this.samplingRate = samplingRate;
        final PackageManager packageManager = context.getPackageManager();
        final boolean hasGyroscope = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        if (hasGyroscope) {
            instanceManager = new RotationVectorManager(context, this);
        } else {
            instanceManager = new CompassAccelerometerManager(context, this);
        }
    }

    void addListener(DeviceMotionListener listener) {
        // Checked before the add: with two calls in STARTED state, the first sees an empty list
        // and starts sensors, the second doesn't.
        if (listeners.isEmpty() && state == LifecycleState.STARTED) {
            instanceManager.start();
        }

        listeners.add(listener);
    }

    void removeListener(DeviceMotionListener listener) {
        listeners.remove(listener);

        // Checked after the remove, so only taking out the last listener stops sensors; removing
        // an absent listener from an empty list calls stop again.
        if (listeners.isEmpty() && state == LifecycleState.STARTED) {
            instanceManager.stop();
        }
    }

    void start() {
        state = LifecycleState.STARTED;
        // With no listeners, nothing starts now; the first addListener starts the sensors later.
        if (!listeners.isEmpty()) {
            instanceManager.start();
        }
    }

    void dispatchOrientation(float[] matrix) {
        // Every listener gets the same array instance, in list order.
        for (DeviceMotionListener listener : listeners) {
            listener.onDeviceOrientationChanged(matrix);
        }
    }

    void dispatchAccuracyChanged(int accuracy) {
        for (DeviceMotionListener listener : listeners) {
            listener.onAccuracyChanged(accuracy);
        }
    }

    void dispatchRotation(float[] rotationMatrix) {
        for (DeviceMotionListener listener : listeners) {
            listener.onDeviceRotationChanged(rotationMatrix);
        }
    }

    void destroy() {
        // Clears listeners without calling instanceManager.stop.
        state = LifecycleState.DESTROYED;
        listeners.clear();
    }

    void stop() {
        state = LifecycleState.STOPPED;
        if (!listeners.isEmpty()) {
            instanceManager.stop();
        }
    }

    /**
     * Source retention only, so the annotation is dropped from class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Restricted { }
}
