// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

public class Config {

    public enum LightEstimationMode { DISABLED }

    public enum PlaneFindingMode { HORIZONTAL }

    public enum UpdateMode { LATEST_CAMERA_IMAGE }

    public Config(Session session) {
    }

    public Config setLightEstimationMode(LightEstimationMode mode) {
        return this;
    }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        return this;
    }

    public Config setUpdateMode(UpdateMode mode) {
        return this;
    }
}
