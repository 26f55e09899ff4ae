/*
 * A deprecated marker that adds nothing to Tracker.
 */
package com.evvivo.tracker;

@Deprecated
public interface ClientTracker extends Tracker {
}
