package com.evvivo.tracker;

/**
 * @deprecated Use the trackers of {@link TrackerManager}.
 */
@Deprecated
public interface Tracker {

    enum TrackingType {
        Tracking_2D,
        Tracking_3D
    }
}
