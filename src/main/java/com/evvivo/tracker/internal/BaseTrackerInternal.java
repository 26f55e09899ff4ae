package com.evvivo.tracker.internal;

import com.evvivo.tracker.Tracker;

/**
 * Base of the deprecated trackers. TrackerManagerInternal registers none of them with the native
 * core; they only keep their arguments and whether they are active.
 */
abstract class BaseTrackerInternal implements Tracker {

	protected final TrackerManagerInternal trackerManager;
	protected boolean active = true;

	BaseTrackerInternal(final TrackerManagerInternal trackerManager) {
		this.trackerManager = trackerManager;
	}

	void destroyTracker() {
		active = false;
	}
}
