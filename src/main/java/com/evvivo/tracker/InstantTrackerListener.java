package com.evvivo.tracker;

/**
 * Listener observing the state of an {@link InstantTracker}.
 *
 */
public interface InstantTrackerListener {

    /**
     * Called when a change in the initialization pose occurs.
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     * @param initializationPose contains extended information about an initialization pose.
     */
    void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose);

    /**
     * Called when the State changes, e.g. from {@link InstantTrackingState#Initializing} to {@link InstantTrackingState#Tracking}
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     * @param instantTrackingState the current state of the InstantTracker.
     */
    void onStateChanged(InstantTracker instantTracker, InstantTrackingState instantTrackingState);

    /**
     * Callback will be called when a error occurs.
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     * @param errorCode an error code.
     * @param errorMessage detailed error message.
     */
    void onError(InstantTracker instantTracker, int errorCode, String errorMessage);

    /**
     *  Called when the instant tracking is started.
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     */
    void onTrackingStarted(InstantTracker instantTracker);

    /**
     * Called when the tracker tracked an {@link InstantTarget}.
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     * @param instantTarget contains extended information about the InstantTarget.
     */
    void onTracked(InstantTracker instantTracker, InstantTarget instantTarget);

    /**
     * Called when the tracking is stopped.
     *
     * @param instantTracker contains information to interact with the InstantTracker.
     */
    void onTrackingStopped(InstantTracker instantTracker);
}
