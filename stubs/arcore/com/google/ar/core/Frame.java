// Stand-in for ARCore (com.google.ar.core), which is not served here: compile-only, with the
// members the AR layer calls. No ARCore exists on this host, so no Session can be made.
package com.google.ar.core;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.List;

public class Frame {

    public Camera getCamera() {
        return null;
    }

    public List<HitResult> hitTest(float x, float y) {
        return Collections.emptyList();
    }

    public boolean hasDisplayGeometryChanged() {
        return false;
    }

    public void transformDisplayUvCoords(FloatBuffer input, FloatBuffer output) {
    }

    public PointCloud acquirePointCloud() {
        return null;
    }
}
