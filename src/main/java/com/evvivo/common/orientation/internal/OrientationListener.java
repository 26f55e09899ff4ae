package com.evvivo.common.orientation.internal;

/**
 * Told the screen rotation (0 to 3, as Surface.ROTATION_0 to ROTATION_270) when it changes.
 */
public interface OrientationListener {

    void onOrientationChanged(int renderOrientation);
}
