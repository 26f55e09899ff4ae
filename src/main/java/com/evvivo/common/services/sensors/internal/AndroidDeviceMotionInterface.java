/*
 * Passes device motion events to native code: orientation and rotation matrices go to native
 * methods, and accuracy changes are dropped here. The constructor calls createNative,
 * destroyNative is its counterpart, and getNativePtr returns nativePtr, which no Java line in this
 * class writes.
 */
package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.jni.internal.NativeBinding;

final class AndroidDeviceMotionInterface implements NativeBinding, DeviceMotionListener {
    private long nativePtr;

    AndroidDeviceMotionInterface() {
        // The constructor runs createNative, so native setup is done before anyone can read
        // getNativePtr.
        createNative();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public void onAccuracyChanged(int sensorAccuracy) {
        // no-op
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public native void onDeviceOrientationChanged(float[] matrix);

    @Override
    public native void onDeviceRotationChanged(float[] rotationMatrix);
}
