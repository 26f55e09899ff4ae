package com.evvivo.tracker;

/**
 * Interface observing the initialization status of a cloud recognition service which was created
 * via any {@link TrackerManager#createCloudRecognitionService} method.
 *
 */
public interface CloudRecognitionServiceInitializationCallback {
    /**
     * Provides the errorCode and the errorMessage in case this cloud recognition service couldn't be initialized
     *
     * @param errorCode     error code associated with the failure.
     * @param errorMessage  message describing the failure.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Called when the cloud recognition service was initialized successfully.
     */
    void onInitialized();
}
