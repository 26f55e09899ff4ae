package com.evvivo.tracker;

/**
 * Recognizes and tracks the images of a target collection or of a cloud recognition service.
 */
public interface ImageTracker {

    boolean isExtendedTrackingActive();

    void setDistanceChangedThreshold(int distanceChangedThreshold);

    void setExtendedTargets(String[] extendedTargets);

    void stopExtendedTracking();
}
