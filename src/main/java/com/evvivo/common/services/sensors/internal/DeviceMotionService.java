/*
 * Public entry point of the device-motion service. initialize builds the dispatcher, the native
 * bridge and the listener set, and returns the native pointer. start and stop then attach or
 * detach every listener in the set to the dispatcher. The set stays in place across stop and
 * start, so listeners added while stopped are attached on the next start. destroy tears down the
 * dispatcher and then the native side.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.SensorManager;
import com.evvivo.common.DeviceService;
import java.util.HashSet;

public class DeviceMotionService implements DeviceService {

    public static final String DEVICE_MOTION = "device_motion";
    private final Context context;
    private final DeviceMotionCallback callback;
    private SensorDispatcher dispatcher;
    private AndroidDeviceMotionInterface nativeInterface;
    private HashSet<DeviceMotionListener> listeners;
    /**
     * Moves between STARTED and STOPPED only; isStarted reads it to decide whether addListener
     * attaches right away.
     */
    private ServiceState state = ServiceState.STOPPED;

    public DeviceMotionService(Context context, DeviceMotionCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public long initialize(long nativeServiceManagerPtr) {
        // SENSOR_DELAY_GAME becomes dispatcher.samplingRate, the rate used by both sensor managers
        // when they register.
        dispatcher = new SensorDispatcher(context, SensorManager.SENSOR_DELAY_GAME);
        nativeInterface = new AndroidDeviceMotionInterface();
        listeners = new HashSet<>();
        // The native bridge is the first listener, so native code gets every dispatched matrix
        // once the service is started.
        listeners.add(nativeInterface);
        return nativeInterface.getNativePtr();
    }

    /**
     * Requires initialize() first, since listeners and dispatcher are null until then. Before
     * start() the listener only joins the set, which start() hands to the dispatcher.
     */
    public void addListener(DeviceMotionListener listener) {
        listeners.add(listener);
        if (isStarted()) {
            dispatcher.addListener(listener);
        }
    }

    @Override
    public boolean start() {
        if (dispatcher != null) {
            state = ServiceState.STARTED;
            // The dispatcher is started while its list is still empty, so this call starts no
            // sensors; the first addListener below sees an empty list in STARTED state and starts
            // them, and later ones don't.
            dispatcher.start();
            // Every listener in the set is added here, each once.
            for (DeviceMotionListener listener : listeners) {
                dispatcher.addListener(listener);
            }
        }
        if (callback != null) {
            callback.onStarted();
        }
        return true;
    }

    public void removeListener(DeviceMotionListener listener) {
        listeners.remove(listener);
        // While the service is stopped the dispatcher list no longer holds this listener, so this
        // removal then changes nothing there.
        dispatcher.removeListener(listener);
    }

    @Override
    public boolean isStarted() {
        return state.equals(ServiceState.STARTED);
    }

    @Override
    public void stop() {
        if (dispatcher != null) {
            state = ServiceState.STOPPED;
            // dispatcher.stop runs while its list still holds listeners, so it stops the sensor
            // manager itself; the removals after it see STOPPED state and don't stop it again.
            dispatcher.stop();
            for (DeviceMotionListener listener : listeners) {
                dispatcher.removeListener(listener);
            }
        }
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public void destroy() {
        if (dispatcher != null) {
            dispatcher.destroy();
            // The dispatcher is destroyed first, which clears its listeners, and only then is the
            // native side released.
            nativeInterface.destroyNative();
        }
    }
}
