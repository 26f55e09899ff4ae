// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: builds a ProximityZone around the beacons that carry a tag.
package com.estimote.proximity_sdk.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityZoneBuilder {

    private String tag;
    private Function1<? super ProximityZoneContext, Unit> onEnter;
    private Function1<? super ProximityZoneContext, Unit> onExit;

    public ProximityZoneBuilder forTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ProximityZoneBuilder inNearRange() {
        return this;
    }

    public ProximityZoneBuilder onEnter(Function1<? super ProximityZoneContext, Unit> onEnter) {
        this.onEnter = onEnter;
        return this;
    }

    public ProximityZoneBuilder onExit(Function1<? super ProximityZoneContext, Unit> onExit) {
        this.onExit = onExit;
        return this;
    }

    public ProximityZone build() {
        return new ProximityZone(tag, onEnter, onExit);
    }
}
