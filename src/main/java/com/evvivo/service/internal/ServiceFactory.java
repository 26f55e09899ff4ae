/*
 * Maps service identifiers to new device services for the service manager that EvvivoSDKInternal
 * builds around it. Each getService call creates a fresh DeviceMotionService, ArCoreService or
 * CameraService from the stored context and startup configuration; any other identifier yields
 * null.
 */
package com.evvivo.service.internal;

import android.app.Activity;
import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.DeviceService;
import com.evvivo.common.camera.internal.CameraService;
import com.evvivo.common.camera.internal.CameraServiceListener;
import com.evvivo.common.services.arcore.internal.ArCoreService;
import com.evvivo.common.services.internal.ServiceProvider;
import com.evvivo.common.services.sensors.internal.DeviceMotionService;

public class ServiceFactory implements ServiceProvider {
    private final Context context;
    private final CameraServiceListener owner;

    private NativeStartupConfiguration startupConfiguration;

    public ServiceFactory(Context context, NativeStartupConfiguration startupConfiguration, CameraServiceListener owner) {
        this.context = context;
        this.startupConfiguration = startupConfiguration;
        this.owner = owner;
    }

    @Override
    public DeviceService getService(String identifier) {
        // A null identifier throws NullPointerException in this string switch.
        switch (identifier) {

            case DeviceMotionService.DEVICE_MOTION:
                return new DeviceMotionService(context, null);
            case ArCoreService.SERVICE_NAME:
                // Throws ClassCastException unless the context given to the constructor is an
                // Activity.
                return new ArCoreService((Activity) context, startupConfiguration.getTextureId());

            case "camera":
                // The camera service gets the owner as its listener and the same texture id as the
                // ArCore service.
                return new CameraService(context, owner, startupConfiguration, startupConfiguration.getTextureId());
        }

        return null;
    }

}
