package com.evvivo.tracker.internal;

import com.evvivo.tracker.InitializationPose;

/**
 * Created by native code for InstantTrackerInternal.updateInitialization.
 */
class InitializePoseInternal implements InitializationPose {
}
