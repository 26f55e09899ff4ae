/*
 * Handle for image tracking that runs on either a target collection resource or a cloud
 * recognition service; the two package constructors pick the source and share the private one.
 * Setting changes are forwarded to the tracker manager together with this handle, while the
 * extended tracking flag is kept locally. The protected callback methods pass events to the
 * listener along with this tracker.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

class ImageTrackerInternal implements ImageTracker {

	private TrackerManagerInternal trackerManager;
	private ImageTrackerListener listener;
	
	private TargetCollectionResource targetCollectionResource;
	/**
	 * Kept only on the Java side; it reflects the last constructor or setter call.
	 */
	private boolean extendedTrackingActive = false;

	private CloudRecognitionService cloudRecognitionService;
	private ImageTrackerConfiguration configuration;

	/**
	 * Cloud variant; targetCollectionResource stays null.
	 */
	ImageTrackerInternal(final TrackerManagerInternal trackerManager, final CloudRecognitionService cloudRecognitionService, final ImageTrackerListener listener, final ImageTrackerConfiguration configuration) {
		this(trackerManager, listener, configuration);

		this.cloudRecognitionService = cloudRecognitionService;
	}

	private ImageTrackerInternal(final TrackerManagerInternal trackerManager, final ImageTrackerListener listener, final ImageTrackerConfiguration configuration) {
		this.trackerManager = trackerManager;
		this.listener = listener;
		this.configuration = configuration;
		// Extended tracking counts as active when the configuration names extended targets.
		// setExtendedTargets and stopExtendedTracking change the flag afterwards.
		if (configuration != null && configuration.getExtendedTargets() != null) {
			this.extendedTrackingActive = true;
		}
	}

	/**
	 * Resource variant; cloudRecognitionService stays null.
	 */
	ImageTrackerInternal(final TrackerManagerInternal trackerManager, final TargetCollectionResource targetCollectionResource, final ImageTrackerListener listener, final ImageTrackerConfiguration configuration) {
		this(trackerManager, listener, configuration);
		this.targetCollectionResource = targetCollectionResource;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isExtendedTrackingActive() {
		return this.extendedTrackingActive;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDistanceChangedThreshold(final int distanceChangedThreshold) {
		this.trackerManager.setDistanceChangedThreshold(this, distanceChangedThreshold);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setExtendedTargets(final String[] extendedTargets) {
		if (this.configuration != null) {
			// The manager receives the previous extended targets from the configuration and the
			// new ones together. The configuration is updated only after this call, because
			// updating it first would send the new list in place of the old one.
			this.trackerManager.setExtendedTargets(this, this.configuration.getExtendedTargets(), extendedTargets);
		} else {
			this.trackerManager.setExtendedTargets(this, null, extendedTargets);
		}
		if (this.configuration != null) {
			this.configuration.setExtendedTargets(extendedTargets);
		}
		// Only null turns the flag off; an empty array still counts as active.
		this.extendedTrackingActive = extendedTargets != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopExtendedTracking() {
		// Unlike the other setters, the manager call takes no tracker argument.
		this.trackerManager.stopExtendedTracking();
		this.extendedTrackingActive = false;
	}
	
	/**
	 * Each event method calls the listener directly, so a tracker needs a non-null listener before
	 * any event arrives.
	 */
	protected void targetLost(final ImageTarget imageTarget) {
		listener.onImageLost(this, imageTarget);
	}
	
	protected void targetRecognized(final ImageTarget imageTarget) {
		listener.onImageRecognized(this, imageTarget);
	}
	
	protected void updatedExtendedTrackingQuality(final ImageTarget target, final int oldQuality, final int newQuality) {
		listener.onExtendedTrackingQualityChanged(this, target, oldQuality, newQuality);
	}
	
	protected void tracking(final ImageTarget imageTarget) {
		listener.onImageTracked(this, imageTarget);
	}
	
	protected void trackerInitialized() {
		listener.onTargetsLoaded(this);
	}
	
	protected void trackerFailed(final String errorMessage) {
		// Loading failures carry the fixed code 1161.
		listener.onErrorLoadingTargets(this, 1161, errorMessage);
	}
}
