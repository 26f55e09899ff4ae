/*
 * Forwards the public camera calls to the CameraController held while a camera is open.
 * onCameraOpened stores that controller, and releaseCamera and reportCameraOpenFailure clear it;
 * each one notifies the listener when a listener is set. When no controller is held, every camera
 * call returns a fallback value and reports an error through reportUnavailableMethod instead of
 * touching the camera. setServiceManager supplies the service lookup that reportUnavailableMethod
 * and setTextureId use to check whether the ARCore service is started.
 */
package com.evvivo.camera.internal;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.internal.CameraConnection;
import com.evvivo.common.camera.internal.CameraController;
import com.evvivo.common.services.arcore.internal.ArCoreService;
import com.evvivo.common.services.internal.ServiceManagerInternal;

/**
 * The {@link CameraManagerImpl} gives access to the camera implementation used by the SDK while it is running.
 */
public class CameraManagerImpl implements CameraManager {

    /**
     * May stay null; every notification checks it first, so callbacks are skipped until
     * setListener is called.
     */
    private CameraManagerListener listener;
    /**
     * Non-null only between onCameraOpened and releaseCamera or reportCameraOpenFailure; the null
     * check in each camera method is the only guard against using a closed camera.
     */
    private CameraController internalCamera;
    /**
     * Optional; while it is null, ARCore is treated as not running for both error codes and
     * texture routing.
     */
    private ServiceManagerInternal serviceManager;

    public void onCameraOpened(final CameraConnection camera) {
        // The controller is stored before the callback, so camera methods called from inside
        // onCameraOpen already reach the camera.
        internalCamera = camera.getCameraController();
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    public void releaseCamera() {
        internalCamera = null;
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    public void reportCameraOpenFailure() {
        // Clearing here also drops a controller left over from an earlier open, so later calls
        // report errors instead of driving it.
        internalCamera = null;
        if (listener != null) {
            listener.onCameraOpenFailure();
        }
    }

    @Override
    public void disableCameraFlashLight() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of disableCameraFlashLight.");
        } else {
            internalCamera.setFlashLightEnabled(false);
        }
    }

    @Override
    public void enableCameraFlashLight() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of enableCameraFlashLight.");
        } else {
            internalCamera.setFlashLightEnabled(true);
        }
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of getCameraPosition.");
            // Fallbacks when no camera is open are DEFAULT position, CONTINUOUS focus, zero for
            // zoom and focus distance, and false for the flags; callers can only tell them from
            // real values through onError.
            return CameraSettings.CameraPosition.DEFAULT;
        }

        return internalCamera.getCameraPosition();
    }

    @Override
    public float getCurrentZoomLevel() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of getCurrentZoomLevel.");
            return 0;
        }

        return internalCamera.getCurrentZoomLevel();
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of getFocusMode.");
            return CameraSettings.CameraFocusMode.CONTINUOUS;
        }

        return internalCamera.getFocusMode();
    }

    @Override
    public CameraManagerListener getListener() {
        return this.listener;
    }

    @Override
    public float getManualFocusDistance() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of getManualFocusDistance.");
            return 0;
        }
        return internalCamera.getManualFocusDistance();
    }

    @Override
    public float getMaxZoomLevel() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of getMaxZoomLevel.");
            return 0;
        }

        return internalCamera.getMaxZoomLevel();
    }

    @Override
    public boolean isCameraFlashLightEnabled() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of isCameraFlashLightEnabled.");
            return false;
        }

        return internalCamera.isFlashLightEnabled();
    }

    @Override
    public boolean isManualFocusAvailable() {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of isManualFocusAvailable.");
            return false;
        }

        return internalCamera.isManualFocusAvailable();
    }

    @Override
    public void setCameraPosition(final CameraSettings.CameraPosition cameraPosition) {
        // The null check comes before the camera check, so a null argument throws even when the
        // camera is closed instead of being reported through the listener.
        if (cameraPosition == null) {
            throw new IllegalArgumentException("Camera position may not be null.");
        }
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of setCameraPosition.");
        } else {
            internalCamera.setCameraPosition(cameraPosition);
        }
    }

    @Override
    public void setFocusMode(final CameraSettings.CameraFocusMode cameraFocusMode) {
        if (cameraFocusMode == null) {
            throw new IllegalArgumentException("Camera focus mode may not be null.");
        }
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of setFocusMode.");
        } else {
            internalCamera.setFocusMode(cameraFocusMode);
        }
    }

    @Override
    public void setListener(final CameraManagerListener cameraManagerListener) {
        this.listener = cameraManagerListener;
    }

    @Override
    public void setManualFocusDistance(final float manualFocusDistance) {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of setManualFocusDistance.");
        } else {
            internalCamera.setManualFocusDistance(manualFocusDistance);
        }
    }

    @Override
    public void setTextureId(int textureId) {
        // ARCore takes precedence even when a camera controller is also held; if ARCore is absent
        // or not started, the call falls through to the camera.
        if (serviceManager != null) {
            ArCoreService arCoreService = serviceManager.getService(ArCoreService.SERVICE_NAME);
            // while ARCore runs, the texture goes to the ARCore service instead of the camera
            if (arCoreService != null && arCoreService.isStarted()) {
                arCoreService.setRenderTextureId(textureId);
                return;
            }
        }
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of setTextureId.");
        } else {
            internalCamera.setTextureId(textureId);
        }
    }

    public void setServiceManager(final ServiceManagerInternal manager) {
        this.serviceManager = manager;
    }

    @Override
    public void setZoomLevel(final float zoomLevel) {
        if(internalCamera == null) {
            reportUnavailableMethod("Invalid use of setZoomLevel.");
        } else {
            internalCamera.setZoomLevel(zoomLevel);
        }
    }

    /**
     * Without a listener the error is dropped silently. For example, setZoomLevel with ARCore
     * started reports code 301 and "Invalid use of setZoomLevel. Method is not supported with
     * ARCore."; otherwise it reports code 51 with the "not available when the camera is not
     * running" message.
     */
    private void reportUnavailableMethod(String baseErrorMessage) {
        String errorMessage = baseErrorMessage + " Method is not available when the camera is not running.";

        if(listener != null) {
            int errorCode;
            ArCoreService arCoreService;
            // The assignment inside the condition relies on short-circuiting: getService runs only
            // when a service manager is set, and isStarted only when a service was found.
            if (serviceManager != null &&
                    (arCoreService = serviceManager.getService(ArCoreService.SERVICE_NAME)) != null &&
                    arCoreService.isStarted()) {
                // method not supported while ARCore runs
                errorCode = 301;
                errorMessage = baseErrorMessage + " Method is not supported with ARCore.";
            } else {
                // method called while the camera is not running
                errorCode = 51;
            }
            listener.onError(errorCode, errorMessage);
        }
    }
}
