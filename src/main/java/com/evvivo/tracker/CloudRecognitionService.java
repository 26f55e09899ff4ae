/*
 * Exposes the client token and collection id it uses, and whether it is initialized. Continuous
 * recognition takes its interval as a double and reports interruptions through a separate
 * listener.
 */
package com.evvivo.tracker;

/**
 * Recognizes targets of a server-side collection, once or continuously.
 */
public interface CloudRecognitionService {

    String getClientToken();

    String getTargetCollectionId();

    boolean isInitialized();

    void recognize(CloudRecognitionServiceListener recognitionListener);

    void startContinuousRecognition(double interval, ContinuousCloudRecognitionServiceInterruptionListener interruptionListener,
                                    CloudRecognitionServiceListener recognitionListener);

    void stopContinuousRecognition();
}
