/*
 * Marker interface with no members; InitializePoseInternal is its implementation.
 */
package com.evvivo.tracker;

public interface InitializationPose {
}
