package com.evvivo.tracker;

/**
 * Interface observing the results of a {@link CloudRecognitionService}.
 *
 * Implementations of this interface may be attached to a single {@link CloudRecognitionService} so that they can notify the user about cloud recognition response.
 */
public interface CloudRecognitionServiceListener {

    /**
     * Provides the errorCode and the errorMessage in case the {@link CloudRecognitionService} could not recognize the provided image successfully.
     *
     * @param errorCode error code associated with the failure.
     * @param errorMessage message describing the failure.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Provides the recognition result used in {@link CloudRecognitionService#recognize} method.
     *
     * @param response {@link CloudRecognitionServiceResponse} containing the response data.
     */
    void onResponse(CloudRecognitionServiceResponse response);
}
