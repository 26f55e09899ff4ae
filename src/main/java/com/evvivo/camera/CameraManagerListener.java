package com.evvivo.camera;

/**
 * Each callback reaches only the listener set at that moment. Events that happen while no listener
 * is set are not kept for one set later.
 */
public interface CameraManagerListener {

    /**
     * Method called when the camera is successfully open.
     */
    void onCameraOpen();

    /**
     * Method called when the camera is released.
     */
    void onCameraReleased();

    /**
     * Method called when an error occurs.
     *
     * @param errorCode    - the id of the error
     * @param errorMessage - the detailed human readable error description
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Method called when the camera failed to open.
     */
    void onCameraOpenFailure();
}
