package com.evvivo.camera;

import com.evvivo.common.camera.CameraSettings;

/**
 * This interface can be used to control different aspects of the active camera.
 */
public interface CameraManager {

    /**
     * Set an implementation of {@link CameraManagerListener} to listen to camera related events.
     * <br><i>Note: This method can be called before the camera is open.</i>
     *
     * @param cameraManagerListener implementation of {@link CameraManagerListener}
     */
    void setListener(CameraManagerListener cameraManagerListener);

    /**
     * Get the {@link CameraManagerListener} set by {@link #setListener(CameraManagerListener)}.
     *
     * @return implementation of {@link CameraManagerListener} or {@code null} if no listener was set.
     */
    CameraManagerListener getListener();

    /**
     * Enable the camera flashlight.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     */
    void enableCameraFlashLight();

    /**
     * Disable the camera flashlight.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     */
    void disableCameraFlashLight();

    /**
     * Determine whether the camera flashlight is enabled or not.<br>
     * <i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return <b>true</b> if the camera flashlight is enabled or <b>false</b> if it is not enabled.
     */
    boolean isCameraFlashLightEnabled();

    /**
     * Set the {@link CameraSettings.CameraPosition}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @param cameraPosition - position to be set
     * @throws IllegalArgumentException when null is passed as argument
     */
    void setCameraPosition(CameraSettings.CameraPosition cameraPosition);

    /**
     * Get the current {@link CameraSettings.CameraPosition}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return current {@link CameraSettings.CameraPosition}.
     */
    CameraSettings.CameraPosition getCameraPosition();

    /**
     * Set the {@link CameraSettings.CameraFocusMode} for the camera.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @param cameraFocusMode - The {@link CameraSettings.CameraFocusMode} for the camera
     * @throws IllegalArgumentException when null is passed as argument
     */
    void setFocusMode(CameraSettings.CameraFocusMode cameraFocusMode);

    /**
     * Gets the current {@link CameraSettings.CameraFocusMode}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return current {@link CameraSettings.CameraFocusMode}.
     */
    CameraSettings.CameraFocusMode getFocusMode();

    /**
     * Checks if a manual focus is available using {@link #setManualFocusDistance(float)}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return <b>true</b> if a manual focus is available or <b>false</b> if it is not available
     */
    boolean isManualFocusAvailable();

    /**
     * Manually sets the focus distance.<br>
     * Check if manual focus is available using {@link #isManualFocusAvailable()}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @param manualFocusDistance - The manual focus distance
     */
    void setManualFocusDistance(float manualFocusDistance);

    /**
     * Gets the manual focus distance.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return The manual focus distance.
     */
    float getManualFocusDistance();

    /**
     * Gets the maximum zoom level that can be set using {@link #setZoomLevel(float)}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return maximum zoom level supported by the device.
     */
    float getMaxZoomLevel();

    /**
     * Gets the current camera zoom level.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @return The zoom level of the camera.
     */
    float getCurrentZoomLevel();

    /**
     * Sets the current camera zoom level, between <b>0.0f and maxZoomLevel</b> returned by {@link #getMaxZoomLevel()}.
     * <br><i>Note: If the camera is not open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @param zoomLevel - The zoom level to set the camera to.
     */
    void setZoomLevel(float zoomLevel);

    /**
     * Sets the openGL texture id previously generated using {@link android.opengl.GLES20#glGenTextures(int, int[], int)}
     * to be used by the camera to store the device preview frames.
     * <br><i>Note: If neither ARCore is running nor the camera is open, an error is reported through
     * {@link CameraManagerListener#onError(int, String)}.</i>
     *
     * @param textureId texture id generated by {@link android.opengl.GLES20#glGenTextures(int, int[], int)}
     */
    void setTextureId(int textureId);
}
