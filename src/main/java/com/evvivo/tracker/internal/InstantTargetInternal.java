package com.evvivo.tracker.internal;

import com.evvivo.tracker.InstantTarget;

/**
 * Created by native code for InstantTrackerInternal.tracked.
 */
class InstantTargetInternal implements InstantTarget {
}
