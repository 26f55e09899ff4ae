/*
 * Keeps its client token, collection id and targets as given, and switches the active flag
 * inherited from BaseTrackerInternal on and off.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.CloudTracker;

class CloudTrackerInternal extends BaseTrackerInternal implements CloudTracker {

	private final String clientToken;
	private final String targetCollectionId;
	private final String[] targets;

	CloudTrackerInternal(final TrackerManagerInternal trackerManager, final String clientToken, final String targetCollectionId, final String[] targets) {
		super(trackerManager);
		this.clientToken = clientToken;
		this.targetCollectionId = targetCollectionId;
		this.targets = targets;
	}

	/**
	 * pause and resume only flip the inherited flag; nothing else is told.
	 */
	void pause() {
		active = false;
	}

	void resume() {
		active = true;
	}
}
