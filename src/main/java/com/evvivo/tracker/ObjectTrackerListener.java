package com.evvivo.tracker;

/**
 * Interface observing the state of a service providing object recognition and tracking for object data provided
 * by {@link TargetCollectionResource}.
 *
 * Implementations of this interface may be attached to a single {@link ObjectTracker} so that they can
 * notify the user about the states of the recognition/tracking pipeline for the given collection.
 */

public interface ObjectTrackerListener {


    /**
     * Called when the Tracker has been successfully initialized with the targets.
     *
     * @param objectTracker The calling tracker
     */
    public void onTargetsLoaded(ObjectTracker objectTracker);


    /**
     * Provides the errorCode and the errorMessage in case the {@link TargetCollectionResource} could not provide the targets or if it could not be initialized.
     *
     * @param objectTracker The calling tracker
     * @param errorCode     error code associated with the failure.
     * @param errorMessage  message describing the failure.
     */
    public void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage);

    /**
     * Called when an object was recognized.
     *
     * @param objectTracker the calling object tracker
     * @param objectTarget the recognized the {@link ObjectTarget}
     */
    public void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget objectTarget);

    /**
     * Called during targets recognition/tracking if one or more objects are being tracked.
     *
     * @param objectTracker the calling object tracker
     * @param objectTarget the new object recognized is currently being tracked
     */
    public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget objectTarget);

    /**
     * Called when a target is lost.
     *
     * @param objectTracker the calling object tracker
     * @param objectTarget the target that was previously recognized but is now lost
     */
    public void onObjectLost(ObjectTracker objectTracker, ObjectTarget objectTarget);

}
