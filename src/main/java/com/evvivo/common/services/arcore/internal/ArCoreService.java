/*
 * Offers an ArCoreSession as a device service. init creates the session's native peer and returns
 * its pointer. start and stop resume and pause the session and keep a started flag. destroy frees
 * the native peer.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;

import com.evvivo.common.DeviceService;

public final class ArCoreService implements DeviceService {

    public static final String SERVICE_NAME = "ar_kit_core";
    private final ArCoreSession session;
    private ServiceState state = ServiceState.STOPPED;

    public ArCoreService(Activity activity, int renderTextureId) {
        session = new ArCoreSession(activity, renderTextureId);
    }

    /**
     * nativeServiceManagerPtr is not used here.
     */
    @Override public long init(long nativeServiceManagerPtr) {
        session.createNative();
        return session.getNativePtr();
    }

    public void setRenderTextureId(int renderTextureId) {
        session.setRenderTextureId(renderTextureId);
    }

    @Override public boolean start() {
        session.resume();
        state = ServiceState.STARTED;
        return true;
    }

    @Override public boolean isStarted() {
        return state == ServiceState.STARTED;
    }

    @Override public void stop() {
        state = ServiceState.STOPPED;
        session.pause();
    }

    /**
     * The session is not paused here; ServiceManagerInternal stops a started service before it
     * calls destroy.
     */
    @Override public void destroy() {
        session.destroyNative();
    }
}
