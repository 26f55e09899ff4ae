package com.evvivo.tracker;

import java.util.HashMap;

/**
 * Encapsulates the response data returned by the Cloud Recognition service.
 */
public final class CloudRecognitionServiceResponse {

    /**
     * Immutable after construction. The maps, however, are held by reference.
     */
    private boolean mRecognized;
    private HashMap<String, String> mTargetInformations;
    private HashMap<String, String> mMetadata;


    /**
     * The maps are stored as given, not copied, and are null if null is passed.
     */
    public CloudRecognitionServiceResponse(boolean recognized, HashMap<String, String> targetInformations , HashMap<String, String> metadata) {
        this.mRecognized = recognized;
        this.mTargetInformations = targetInformations;
        this.mMetadata = metadata;

    }

    /**
     * Provides metadata that has been attached to this specific target in the cloud recognition service dashboard.
     *
     * @return A {@link HashMap<String, String>} containing the metadata
     */
    public HashMap<String, String> getMetadata() {
        // Returns the stored map itself, so a caller's changes are visible through this response.
        return this.mMetadata;
    }

    /**
     * Provides information about the recognized target.
     *
     * @return A {@link HashMap<String, String>} containing the information
     */
    public HashMap<String, String> getTargetInformations() {
        return this.mTargetInformations;
    }


    /**
     * Provides information if there has been any target recognized during a recognition request.
     *
     * @return {@code true} if any target has been recognized during the last update, otherwise {@code false}.
     */
    public boolean isRecognized() {
        return mRecognized;
    }

}
