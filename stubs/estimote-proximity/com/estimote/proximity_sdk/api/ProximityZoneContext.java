// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: the beacon whose zone is entered or left.
package com.estimote.proximity_sdk.api;

public class ProximityZoneContext {

    private final String tag;

    public ProximityZoneContext(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
