package com.evvivo.common;

/**
 * A device service (camera, device motion, ARCore) whose lifecycle is driven by native code
 * through ServiceManagerInternal: init, then start and stop pairs, then destroy.
 */
public interface DeviceService {

    enum ServiceState {
        STARTED,
        STOPPED
    }

    /**
     * Prepares the service and returns the pointer of its native counterpart. Services implement
     * either init or initialize; each default forwards to the other.
     */
    default long init(long nativeServiceManagerPtr) {
        return initialize(nativeServiceManagerPtr);
    }

    default long initialize(long nativeServiceManagerPtr) {
        return init(nativeServiceManagerPtr);
    }

    boolean start();

    boolean isStarted();

    void stop();

    void destroy();
}
