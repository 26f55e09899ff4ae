/*
 * Holds the startup settings that subclasses complete with origin rules. The camera position
 * defaults to DEFAULT and the resolution to AUTO. getOrigin returns the stored origin only when
 * the subclass accepts it, and otherwise the subclass's default.
 */
package com.evvivo.common.startup;

import com.evvivo.common.camera.CameraSettings;

/**
 * Settings the SDK starts with: licence key, camera and origin.
 */
public abstract class StartupConfiguration {

    /**
     * Protected so subclasses can set it; callers see it only through getOrigin, after
     * isValidOrigin accepts it.
     */
    protected String mOrigin;
    private String mLicenseKey = "";
    /**
     * DEFAULT, which CameraService treats like BACK when it picks a camera.
     */
    private CameraSettings.CameraPosition mCameraPosition = CameraSettings.CameraPosition.DEFAULT;
    private CameraSettings.CameraResolution mCameraResolution = CameraSettings.CameraResolution.AUTO;

    public abstract boolean isValidOrigin();

    public abstract String getDefaultOrigin();

    /**
     * The origin when it is valid, otherwise the default one.
     */
    public String getOrigin() {
        // Validity is checked on every call, so a later change to mOrigin or to the subclass's
        // rule takes effect at once.
        return isValidOrigin() ? mOrigin : getDefaultOrigin();
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public CameraSettings.CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    public CameraSettings.CameraResolution getCameraResolution() {
        return mCameraResolution;
    }

    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        mCameraResolution = cameraResolution;
    }
}
