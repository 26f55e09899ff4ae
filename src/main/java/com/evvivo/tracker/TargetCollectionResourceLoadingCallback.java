package com.evvivo.tracker;

/**
 * A loader for reporting the status of the resource that holds a TargetCollection.
 */
public interface TargetCollectionResourceLoadingCallback {
    /**
     * Provides the errorCode and the errorMessage in case this resource could not be loaded successfully.
     *
     * @param errorCode error code associated with the failure.
     * @param errorMessage message describing the failure.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Called when the targets file has been loaded.
     */
    void onFinish();


}
