// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: the Estimote Cloud application the observer works for.
package com.estimote.proximity_sdk.api;

public class EstimoteCloudCredentials {

    private final String appId;
    private final String appToken;

    public EstimoteCloudCredentials(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }
}
