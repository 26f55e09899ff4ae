package com.evvivo.common.camera.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

/**
 * Camera and display facts the SDK needs before a camera is open.
 */
public final class CameraUtils {

    /**
     * Frame size used for AUTO, the only resolution there is.
     */
    private static final int AUTO_WIDTH = 1280;
    private static final int AUTO_HEIGHT = 720;

    private CameraUtils() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The same size for every position: only the resolution chooses it.
     */
    public static CameraSize getCameraSize(Context context, CameraSettings.CameraResolution resolution,
                                           CameraSettings.CameraPosition position, boolean platformAssistedTracking) {
        return new CameraSize(AUTO_WIDTH, AUTO_HEIGHT);
    }

    /**
     * Pixel count of the resolution relative to full HD (1920x1080), e.g. 0.44 for 1280x720.
     */
    public static float getCameraResolutionFactor(Context context, CameraSettings.CameraResolution resolution) {
        CameraSize size = getCameraSize(context, resolution, CameraSettings.CameraPosition.DEFAULT, false);
        return size.getWidth() * size.getHeight() / (1920f * 1080f);
    }

    /**
     * True when the device's natural orientation (rotation 0) is wider than high, as on tablets.
     */
    public static boolean isLandscapeDevice(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int rotation = display.getRotation();
        boolean wide = metrics.widthPixels > metrics.heightPixels;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return wide != turned;
    }
}
