/*
 * Java peer of a native renderer. The constructor creates the native object and then hands it the
 * bridge pointer, so these two calls run in that order. Frame, surface, pause/resume and
 * orientation calls pass straight to native methods, and listener orientation changes arrive as
 * screen orientation updates.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.orientation.internal.OrientationListener;

public class NativeRenderer
        implements NativeBinding, OrientationListener {

    /**
     * Java code never assigns this; getNativePtr only reads it.
     */
    private long nativePtr;

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    private native void setRendererInterface(long nativeBridgePtr);

    public NativeRenderer(long nativeBridgePtr) {
        // createNative runs first so that a native object exists to take the bridge pointer.
        createNative();
        setRendererInterface(nativeBridgePtr);
    }

    public void destroy() {
        destroyNative();
    }

    @Override public void onOrientationChanged(int renderOrientation) {
        onScreenOrientationUpdate(renderOrientation);
    }

    public native void onDrawFrame();

    public native void onSurfaceChanged(int width, int height, int orientation);

    public native void onSurfaceCreated();

    public native void onResume();
    public native void onPause();

    public native void onScreenOrientationUpdate(int orientation);

    public native void setRenderingAPI(int renderingApi);

    public native void onUpdate();
}
