/*
 * Keeps the tracking type, path and target array a ClientTrackerInternal was created with;
 * BaseTrackerInternal supplies the manager reference and active flag.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.ClientTracker;

class ClientTrackerInternal extends BaseTrackerInternal implements ClientTracker {

	private final TrackingType trackingType;
	private final String path;
	private final String[] targets;

	ClientTrackerInternal(final TrackerManagerInternal trackerManager, final TrackingType trackingType, final String path, final String[] targets) {
		super(trackerManager);
		this.trackingType = trackingType;
		this.path = path;
		// The array is kept by reference, not copied.
		this.targets = targets;
	}
}
