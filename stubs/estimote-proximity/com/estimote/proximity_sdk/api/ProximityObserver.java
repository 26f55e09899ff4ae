// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: observes proximity zones until its handler is stopped.
package com.estimote.proximity_sdk.api;

public interface ProximityObserver {

    Handler startObserving(ProximityZone... zones);

    interface Handler {
        void stop();
    }
}
