/*
 * Marker interface with no members; InstantTargetInternal is its implementation.
 */
package com.evvivo.tracker;

public interface InstantTarget {
}
