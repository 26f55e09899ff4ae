/*
 * Keeps a by-name registry of device services for native callers. initService creates a service
 * through the factory, registers it and returns its native pointer. Start, stop and teardown look
 * services up by name and log and ignore unknown names or wrong states. Teardown stops a running
 * service before destroying and unregistering it.
 */
package com.evvivo.common.services.internal;

import com.evvivo.common.DeviceService;
import com.evvivo.common.debug.internal.DebugLog;
import com.evvivo.service.internal.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class ServiceManagerInternal {

    private static final String TAG = ServiceManagerInternal.class.getSimpleName();

    /**
     * Registering a name again replaces the previous entry without destroying it.
     */
    private final Map<String, DeviceService> services = new HashMap<>();

    public ServiceManagerInternal(ServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    private final ServiceFactory serviceFactory;

    // The private service lifecycle methods below are invoked from native code.
    private long initService(final String serviceName, long nativeServiceManagerPtr) {
        DeviceService service = serviceFactory.getService(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "initService: Service with name " + serviceName + " could not be initialized.");
            // 0 is returned when the factory has no service for the name.
            return 0;
        }
        // The service is registered before init runs, so it stays listed even if init returns 0.
        services.put(serviceName, service);
        return service.init(nativeServiceManagerPtr);
    }

    private boolean startService(String serviceName) {
        DeviceService service = getService(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "startService: Service with name " + serviceName + " is not registered.");
            return false;
        }
        // An already started service returns false, the same as a failed start, and is not
        // restarted.
        if (service.isStarted()) {
            DebugLog.warning(TAG, "startService: Service with name " + serviceName + " is already started.");
            return false;
        }
        boolean serviceStarted = service.start();
        if (!serviceStarted) {
            DebugLog.error(TAG, "startService: Service with name " + serviceName + " could not be started.");
        }
        return serviceStarted;
    }

    private void stopService(String serviceName) {
        DeviceService service = getService(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "stopService: Service with name " + serviceName + " is not registered.");
            return;
        }
        // Stopping a service that is not started is logged and ignored.
        if (!service.isStarted()) {
            DebugLog.warning(TAG, "stopService: Service with name " + serviceName + " is not started.");
            return;
        }
        service.stop();
    }

    private void teardownService(String serviceName) {
        DeviceService service = getService(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "teardownService: Service with name " + serviceName + " is not registered.");
            return;
        }
        // The service is stopped first so that destroy is never called on a running service.
        if (service.isStarted()) {
            DebugLog.info(TAG, "teardownService: Service with name " + serviceName + " will be stopped before teardown.");
            service.stop();
        }
        service.destroy();
        services.remove(serviceName);
    }

    /**
     * Unchecked cast to the caller's type. An unknown name gives null, and a type mismatch shows
     * up as a ClassCastException where the caller assigns the result.
     */
    public <T extends DeviceService> T getService(String serviceName) {
        return (T) services.get(serviceName);
    }
}
