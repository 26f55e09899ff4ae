/*
 * Handle for instant tracking that passes requests and state changes to the tracker manager along
 * with itself. The request methods check their arguments and then either call the manager at once
 * on the calling thread or post the work to a given Handler. The remaining methods forward
 * tracking events to the listener given at construction, and the platform-assisted flag chosen by
 * the manager stays fixed for the object's life.
 */
package com.evvivo.tracker.internal;

import android.os.Handler;

import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;

class InstantTrackerInternal implements InstantTracker {

	private final TrackerManagerInternal trackerManager;
	private final InstantTrackerListener listener; 
	/**
	 * Fixed at construction; while it is true, the manager's setTrackingPlaneOrientation reports
	 * error 301 through this tracker.
	 */
	private final boolean platformAssisted;

	InstantTrackerInternal(final TrackerManagerInternal trackerManager, final InstantTrackerListener listener, final boolean platformAssistedTracking) {
		this.trackerManager = trackerManager;
		this.listener = listener;
		this.platformAssisted = platformAssistedTracking;
	}

	boolean isPlatformAssisted() { return this.platformAssisted; }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canStartTracking() {
		return this.trackerManager.canStartTracking();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void convertScreenCoordinateToPointCloudCoordinate(final Vector2<Float> screenCoordinate, final ScenePickingCallback callback) {
		// Passing a null Handler makes the conversion run synchronously.
		this.convertScreenCoordinateToPointCloudCoordinate(screenCoordinate, callback, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void convertScreenCoordinateToPointCloudCoordinate(final Vector2<Float> screenCoordinate, final ScenePickingCallback callback, final Handler callerHandler) {
		if (screenCoordinate == null) {
			throw new IllegalArgumentException("screenCoordinate may not be null.");
		}
		if (callback == null) {
			throw new IllegalArgumentException("callback may not be null.");
		}
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The manager returns a plain Object that is cast to Vector3, and its components
				// may be null.
				final Vector3 result = (Vector3)InstantTrackerInternal.this.trackerManager.convertScreenCoordinateToPointCloudCoordinate(screenCoordinate.x, screenCoordinate.y);
				
				// Success only when all three components are non-null, e.g. a null z gives false.
				// The result is passed on in both cases.
				final boolean success = result.x != null && result.y != null && result.z != null;
				
				callback.onCompletion(success, result);
			}
		};

		// Without a Handler the callback fires on the calling thread before this method returns;
		// with one it fires later on the Handler's thread.
		if(callerHandler == null){
			runnable.run();
		} else {
			callerHandler.post(runnable);
		}
	}

	private void changedState(final int state) {
		// The int from the native layer is used as an index into InstantTrackingState.values(), so
		// an out-of-range value throws ArrayIndexOutOfBoundsException.
		listener.onStateChanged(this, InstantTrackingState.values()[state]);
	}

	/**
	 * Package-private so the manager can report configuration errors 300 and 301 through this
	 * listener.
	 */
	void error(final int errorCode, final String errorMessage) {
		this.listener.onError(this, errorCode, errorMessage);
	}

	private void startedTracking() {
		listener.onTrackingStarted(this);
	}
	
	private void stoppedTracking() {
		listener.onTrackingStopped(this);
	}
	
	private void tracked(final InstantTargetInternal target) {
		listener.onTracked(this, target);
	}
	
	private void updateInitialization(final InitializePoseInternal initializationPose) {
		listener.onInitializationPoseChanged(this, initializationPose);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestCurrentPointCloud(final PointCloudCallback callback) {
		requestCurrentPointCloud(callback, null);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestCurrentPointCloud(final PointCloudCallback callback, final Handler callerHandler) {
		// Checked before any posting, so a null callback throws on the caller's thread and not the
		// Handler's.
		if (callback == null) {
			throw new IllegalArgumentException("callback may not be null.");
		}

		// Same dispatch rule as the coordinate conversion: run directly on the calling thread, or
		// post to the Handler.
		if(callerHandler == null){
			InstantTrackerInternal.this.trackerManager.getPointCloud(callback);
		} else {
			callerHandler.post(new Runnable() {
				@Override
				public void run() {
					InstantTrackerInternal.this.trackerManager.getPointCloud(callback);
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestCurrentPointCloudNativePointer(final PointCloudNativeCallback callback) {
		this.requestCurrentPointCloudNativePointer(callback, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestCurrentPointCloudNativePointer(final PointCloudNativeCallback callback, final Handler callerHandler) {
		if (callback == null) {
			throw new IllegalArgumentException("callback may not be null.");
		}

		if(callerHandler == null){
			InstantTrackerInternal.this.trackerManager.getPointCloudPointer(callback);
		} else {
			callerHandler.post(new Runnable() {
				@Override
				public void run() {
					InstantTrackerInternal.this.trackerManager.getPointCloudPointer(callback);
				}
			});
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDeviceHeightAboveGround(final float distance) {
		this.trackerManager.setDeviceHeightAboveGround(this, distance);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setState(final InstantTrackingState state) {
		// The manager sends state.getValue(), not the enum's ordinal.
		this.trackerManager.setState(this, state);	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTrackingPlaneOrientation(final float orientation) {
		this.trackerManager.setTrackingPlaneOrientation(this, orientation);
	}

}
