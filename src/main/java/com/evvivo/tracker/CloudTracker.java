/*
 * A deprecated marker that adds nothing to Tracker.
 */
package com.evvivo.tracker;

@Deprecated
public interface CloudTracker extends Tracker {
}
