// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

public class Pose {

    public float tx() {
        return 0;
    }

    public float ty() {
        return 0;
    }

    public float tz() {
        return 0;
    }

    public void toMatrix(float[] matrix, int offset) {
    }

    public Pose inverse() {
        return this;
    }
}
