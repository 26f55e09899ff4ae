package com.evvivo.tracker;

/**
 * Holds the initialization settings for InstantTracker
 */
public final class InstantTrackerConfiguration {

    /**
     * Orientation of horizontal tracking plane in degrees. Refer to {@link InstantTracker#setTrackingPlaneOrientation(float)}
     */
    public static final float TRACKING_PLANE_ORIENTATION_HORIZONTAL = 0.0f;

    /**
     * Orientation of vertical tracking plane in degrees. Refer to {@link InstantTracker#setTrackingPlaneOrientation(float)}
     */
    public static final float TRACKING_PLANE_ORIENTATION_VERTICAL = 90.0f;

    /**
     * Defaults are a horizontal plane (0 degrees), a device height of 1.4 meters and SMART
     * enabled.
     */
    private float mTrackingPlaneOrientation = TRACKING_PLANE_ORIENTATION_HORIZONTAL;
    private float mDeviceHeightAboveGround = 1.4f;
    private boolean mSMARTEnabled = true;

    /***
     * Gets the distance of the camera above the ground in meters.
     */
    public float getDeviceHeightAboveGround() {
        return mDeviceHeightAboveGround;
    }

    /**
     * Value with which the {@link InstantTracker} will be initialized with regarding the tracking plane orientation, in degrees.
     * Refer to {@link #setTrackingPlaneOrientation(float)} for more information.
     */
    public float getTrackingPlaneOrientation() {
        return mTrackingPlaneOrientation;
    }

    /**
     * Determines if SMART is enabled for the tracker.
     */
    public boolean isSMARTEnabled() {
        return mSMARTEnabled;
    }

    /**
     * No range check: any float, including zero or negative, is stored.
     */
    public void setDeviceHeightAboveGround(float deviceHeightAboveGround) {
        mDeviceHeightAboveGround = deviceHeightAboveGround;
    }

    public void setSMARTEnabled(boolean SMARTEnabled) {
        mSMARTEnabled = SMARTEnabled;
    }


    /**
     * Values used for the tracking plane orientation can be found in
     * {@link InstantTrackerConfiguration#TRACKING_PLANE_ORIENTATION_HORIZONTAL} and
     * {@link InstantTrackerConfiguration#TRACKING_PLANE_ORIENTATION_VERTICAL}
     *
     * @param trackingPlaneOrientation in degrees.
     */
    public void setTrackingPlaneOrientation(float trackingPlaneOrientation) {
        // Any float is accepted. Values are not limited to the HORIZONTAL and VERTICAL constants.
        mTrackingPlaneOrientation = trackingPlaneOrientation;
    }
}
