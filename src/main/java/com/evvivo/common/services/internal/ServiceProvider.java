package com.evvivo.common.services.internal;

import com.evvivo.common.DeviceService;

/**
 * Gives the device service for an identifier ("camera", "device_motion", "ar_kit_core"), or null.
 */
public interface ServiceProvider {

    DeviceService getService(String identifier);
}
