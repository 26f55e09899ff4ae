// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

public class Anchor {

    public void detach() {
    }

    public Trackable.TrackingState getTrackingState() {
        return Trackable.TrackingState.STOPPED;
    }

    public Pose getPose() {
        return null;
    }
}
