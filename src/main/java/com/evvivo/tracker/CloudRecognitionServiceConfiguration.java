package com.evvivo.tracker;

/**
 * Holds the cloud recognition server region, which defaults to "europe".
 */
public final class CloudRecognitionServiceConfiguration {

    public static final String SERVER_URL_AMERICAS  = "americas";
    public static final String SERVER_URL_EUROPE    = "europe";

    private String mCloudRecognitionServerURL  = SERVER_URL_EUROPE;


    public CloudRecognitionServiceConfiguration() {

    }

    public String getCloudRecognitionServerURL() {
        return this.mCloudRecognitionServerURL;
    }

    /**
     * Sets the server URL. If not changed the {@value CloudRecognitionServiceConfiguration#SERVER_URL_EUROPE} server(europe) will be used.
     * @param cloudRecognitionServerURL ServerPod URL, either {@value CloudRecognitionServiceConfiguration#SERVER_URL_EUROPE} or {@value CloudRecognitionServiceConfiguration#SERVER_URL_AMERICAS}. May not be null.
     */
    public void setCloudRecognitionServerURL(String cloudRecognitionServerURL) {
        // Only null is rejected. Any other string, including one that matches neither constant, is
        // stored unchanged.
        if (cloudRecognitionServerURL == null){
            throw new IllegalArgumentException("Parameter cloudRecognitionServerURL may not be null.");
        }

        this.mCloudRecognitionServerURL = cloudRecognitionServerURL;
    }
}
