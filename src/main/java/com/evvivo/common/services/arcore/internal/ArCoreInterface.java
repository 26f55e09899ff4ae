/*
 * Links ARCore tracking to a native peer. Native methods push the projection, frame size, tracking
 * start and stop, model-view matrices, point clouds and display UV coordinates to native code.
 * Abstract methods leave the ARCore session work to a subclass.
 */
package com.evvivo.common.services.arcore.internal;

import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.FloatBuffer;

abstract class ArCoreInterface implements NativeBinding {

    /**
     * Java code never assigns this; getNativePtr only reads it.
     */
    private long nativePtr;

    @Override public native void createNative();

    @Override public native void destroyNative();

    @Override public long getNativePtr() {
        return nativePtr;
    }

    native void setRenderToTextureIdInternal(int renderTextureId);

    native void setProjection(float[] projectionMatrix);

    native void setFrameSize(int width, int height);

    native void resetTrackingState();

    native void tracked(float[] modelViewMatrix, float[] projectionMatrix);

    native void trackingStarted();

    native void trackingStopped();

    abstract float[] convertScreenCoordinateToPointCloudCoordinate(float x, float y);

    /**
     * ArCoreSession passes the buffer's remaining float count as pointCount, which is not the
     * number of points.
     */
    native void updatePointCloud(FloatBuffer points, int pointCount, float[] inverseAnchorPose);

    native void updateUvCoordinates(FloatBuffer uvCoordinates);

    abstract void resetTracking();

    abstract void setTextureId(int textureId);

    abstract void surfaceChanged(int width, int height);

    abstract void setTrackingEnabled(boolean enabled);

    abstract void update();

    abstract boolean addTrackingAnchor();

    abstract boolean canStartTracking();
}
