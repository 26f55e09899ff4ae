package com.evvivo.tracker;

/**
 * Interface observing the state of a service providing image recognition and tracking for images
 * embedded in {@link TargetCollectionResource}.
 *
 * Implementations of this interface may be attached to a single {@link ImageTracker} so that they can
 * notify the user about the states of the recognition/tracking pipeline for the given collection.
 */
public interface ImageTrackerListener {

    /**
     * Called when the Tracker has been successfully initialized with the targets.
     *
     * @param imageTracker The calling tracker
     */
    void onTargetsLoaded(ImageTracker imageTracker);


    /**
     * Provides the errorCode and the errorMessage in case the {@link TargetCollectionResource} could not provide the targets or if it could not be initialized.
     *
     * @param imageTracker  The calling tracker
     * @param errorCode     error code associated with the failure.
     * @param errorMessage  message describing the failure.
     */
    void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage);


    /**
     * Called when an image was recognized.
     *
     * @param imageTracker The calling tracker
     * @param target the recognized the {@link ImageTarget}
     */
    void onImageRecognized(ImageTracker imageTracker, ImageTarget target);

    /**
     * Called during targets recognition/tracking if one or more images are being tracked.
     *
     * @param imageTracker  The calling tracker
     * @param target the new image recognized is currently being tracked
     */
    void onImageTracked(ImageTracker imageTracker, ImageTarget target);

    /**
     * Called when a target is lost.
     *
     * @param imageTracker  The calling tracker
     * @param target the target that was previously recognized but is now lost
     */
    void onImageLost(ImageTracker imageTracker, ImageTarget target);

    /**
     * Called when the extended tracking quality of an {@link ImageTarget} changes.
     *
     * @param imageTracker  The calling tracker
     * @param target    the target that was previously recognized and whose extended tracking quality changed
     * @param oldQuality the old extended tracking quality value
     * @param newQuality the new extended tracking quality value
     */
    void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldQuality, int newQuality);
}
