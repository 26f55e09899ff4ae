// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

public interface Trackable {

    enum TrackingState { STOPPED, TRACKING }
}
