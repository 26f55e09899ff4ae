/*
 * Turns device motion into display rotation changes. The sensor listener rereads the display
 * rotation and, when it differs from the last one sent, pushes it first to the renderer and then
 * to each registered camera service. A camera service registered after a rotation is known gets
 * that rotation at once. start must be called for updates to flow, and stop switches the sensor
 * off.
 */
package com.evvivo.common.orientation.internal;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.evvivo.common.camera.internal.CameraService;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device turning and pushes each new screen rotation to the renderer and the
 * registered camera services.
 */
public class OrientationManager {

    private final Context context;
    private final OrientationEventListener orientationEventListener;
    private final List<OrientationListener> cameraServices = new ArrayList<>();
    private OrientationListener renderer;
    /**
     * Last rotation sent; -1 means none yet, so registering sends nothing and the next update
     * always notifies.
     */
    private int rotation = -1;

    /**
     * @param sensorRate sensor rate of the orientation watcher, as SensorManager.SENSOR_DELAY_*
     */
    public OrientationManager(Context context, int sensorRate) {
        this.context = context;
        orientationEventListener = new OrientationEventListener(context, sensorRate) {
            @Override
            public void onOrientationChanged(int degrees) {
                // The sensor angle is ignored: rereading the display rotation means listeners fire
                // only when the screen rotation really changes, not for each angle reported.
                update();
            }
        };
    }

    public void setRenderer(OrientationListener renderer) {
        this.renderer = renderer;
    }

    public void registerCameraService(CameraService cameraService) {
        cameraServices.add(cameraService);
        if (rotation >= 0) {
            cameraService.onOrientationChanged(rotation);
        }
    }

    public void unregisterCameraService(CameraService cameraService) {
        cameraServices.remove(cameraService);
    }

    /**
     * Sends the current rotation at once, then follows the device while it turns.
     */
    public void start() {
        // Resetting to -1 forces this first update to notify even if the rotation is the same as
        // before stop.
        rotation = -1;
        update();
        // Without an orientation sensor, only the single update from start is sent.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    public void stop() {
        orientationEventListener.disable();
    }

    private void update() {
        int current = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (current == rotation) {
            return;
        }
        rotation = current;
        if (renderer != null) {
            renderer.onOrientationChanged(rotation);
        }
        for (OrientationListener cameraService : cameraServices) {
            cameraService.onOrientationChanged(rotation);
        }
    }
}
