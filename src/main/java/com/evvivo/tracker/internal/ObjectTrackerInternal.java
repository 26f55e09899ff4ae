/*
 * Handle for object tracking on a target collection resource. The constructor accepts a
 * configuration object but does not store it. Each protected method forwards a tracking event to
 * the listener along with this tracker.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

class ObjectTrackerInternal implements ObjectTracker {
	
	private TrackerManagerInternal trackerManager;
	private ObjectTrackerListener listener;
	private TargetCollectionResource targetCollectionResource;

	ObjectTrackerInternal(final TrackerManagerInternal trackerManager, final TargetCollectionResource targetCollectionResource, final ObjectTrackerListener listener, final Object configuration) {
		this.trackerManager = trackerManager;
		this.targetCollectionResource = targetCollectionResource;
		this.listener = listener;
	}
	
	/**
	 * The listener is called without a null check, so it must be set for any event.
	 */
	protected void targetLost(final ObjectTarget target) {
		listener.onObjectLost(this, target);
	}

	protected void targetRecognized(final ObjectTarget target) {
		listener.onObjectRecognized(this, target);
	}
	
	protected void tracking(final ObjectTarget target) {
		listener.onObjectTracked(this, target);
	}
	
	protected void trackerInitialized() {
		this.listener.onTargetsLoaded(this);
	}
	
	protected void trackerFailed(final String errorMessage) {
		// Loading failures carry the fixed code 1220.
		this.listener.onErrorLoadingTargets(this, 1220, errorMessage);
	}
}
