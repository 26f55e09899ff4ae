package com.evvivo.tracker;

/**
 * Will be called when an picking event hits the instant tracker's world.
 *
 * @deprecated This interface has been moved to InstantTracker. Please use {@link InstantTracker.ScenePickingCallback} instead
 */
@Deprecated
public interface InstantTrackerScenePickingCallback extends InstantTracker.ScenePickingCallback{
}
