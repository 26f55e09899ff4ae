/*
 * Builds the shared ARCore session configuration and checks device support by creating a trial
 * Session and asking it whether that configuration is supported.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.evvivo.common.debug.internal.DebugLog;

public final class ArCoreConfigs {

    private ArCoreConfigs() { }

    /**
     * Light estimation is off, only horizontal planes are found, and update returns the newest
     * camera image.
     */
    static Config createConfig(Session session) {
        Config config = new Config(session);
        config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
        config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        return config;
    }

    public static boolean isSupported(Activity activity) {
        // Below Android N the device is reported as unsupported and ARCore is never touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        boolean arCoreIsAvailable;
        try {
            Session session = new Session(activity);
            arCoreIsAvailable = session.isSupported(createConfig(session));
        } catch (Exception e) {
            arCoreIsAvailable = false;
            DebugLog.info("ARCore", "Device is not supported.", e);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Log.e("Evvivo ARCore",
                    "Unable to find ARCore classes, add ARCore as dependency of your App.");
            throw noClassDefFoundError;
        }
        return arCoreIsAvailable;
    }

}
