/*
 * Java side of a native tracker manager: the constructor creates the native peer, registers this
 * object for callbacks and hands over the SDK pointer. Each factory builds a Java handle, then
 * registers it with the native core, turning configuration values into primitives, ordinals and
 * arrays; destroy and setter methods pass straight to native counterparts. Only the deprecated
 * client and cloud factories add to the trackers list, which pauseCloudTrackers and
 * resumeCloudTrackers walk. The context is cast to Activity for ARCore support checks.
 */
package com.evvivo.tracker.internal;

import android.app.Activity;
import android.content.Context;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.services.arcore.internal.ArCoreConfigs;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackerManagerInternal implements TrackerManager, NativeBinding {
	
	/**
	 * No Java statement in this class assigns it; getNativePtr returns it.
	 */
	private long nativePtr;
	private final Context context;
	/**
	 * Filled only by the deprecated create2d and create3d factories, and no method in this class
	 * removes entries.
	 */
	private final List<BaseTrackerInternal> trackers = new ArrayList<BaseTrackerInternal>();
	/**
	 * Region name used by the three-argument createCloudRecognitionService; it starts as "europe"
	 * and changes only through setCloudRecognitionServerRegion.
	 */
	private String cloudServerRegion = "europe";

	/**
	 * Constructor of the TrackerManager.
	 *
	 * @param nativeSDK a pointer to an SDK instance
	 */	
	public TrackerManagerInternal(final long nativeSDK, final Context context) {
		// This context is later cast to Activity, so createInstantTracker and
		// isPlatformAssistedTrackingSupported throw ClassCastException unless the caller passed an
		// Activity.
		this.context = context;
		
		createNative();
		setupCallback(this);
		setNativeSDK(nativeSDK);
	}

	@Override
	public native void createNative();
	@Override
	public native void destroyNative();
	private native void setupCallback(final TrackerManagerInternal callback);

	private native void setNativeSDK(final long nativePtr);
	public native boolean canStartTracking();

	public native Object convertScreenCoordinateToPointCloudCoordinate(final float x, final float y);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TargetCollectionResource createTargetCollectionResource(final String targetCollectionResourcePath, final TargetCollectionResourceLoadingCallback callback) {
		final TargetCollectionResourceInternal targetCollection = new TargetCollectionResourceInternal(this, targetCollectionResourcePath, callback);
		registerTargetCollectionResourceInCore(targetCollection, targetCollectionResourcePath.startsWith("file") || targetCollectionResourcePath.startsWith("http") || targetCollectionResourcePath.startsWith("www") ? targetCollectionResourcePath : "file://" + targetCollectionResourcePath);
		return targetCollection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public ClientTracker create2dClientTracker(final String targetCollectionResourcePath, final String[] targets) {
		final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_2D, targetCollectionResourcePath, targets); 
		trackers.add(tracker);
		return tracker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public ClientTracker create2dClientTracker(final String targetCollectionResourcePath) {
		// Delegates with an empty target list.
		return create2dClientTracker(targetCollectionResourcePath, new String[] { });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public CloudTracker create2dCloudTracker(final String cloudTrackerClientToken, final String targetCollectionId, final String[] targets) {
		final CloudTrackerInternal tracker = new CloudTrackerInternal(this, cloudTrackerClientToken, targetCollectionId, targets);
		trackers.add(tracker);
		return tracker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public CloudTracker create2dCloudTracker(final String cloudTrackerClientToken, final String targetCollectionId) {
		// Delegates with an empty target list.
		return create2dCloudTracker(cloudTrackerClientToken, targetCollectionId, new String[] { });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public ClientTracker create3dClientTracker(final String apiKey) {
		// The API key fills the path argument, and the target list is null.
		final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_3D, apiKey, null); 
		trackers.add(tracker);
		return tracker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageTracker createImageTracker(final TargetCollectionResource targetCollectionResource, final ImageTrackerListener listener, final ImageTrackerConfiguration configuration) {

		final ImageTrackerInternal tracker = new ImageTrackerInternal(this, targetCollectionResource, listener, configuration);
		
		// With a null configuration the core gets null extended targets, the AUTO range extension,
		// at most 1 concurrent target, a distance threshold of 10 and null physical target arrays.
		// Enums are sent as ordinals, so their declaration order decides the value the core sees.
		this.registerImageTrackerWithTargetCollectionResourceInCore(
			tracker,
			targetCollectionResource,
			configuration == null ? null : configuration.getExtendedTargets(),
			configuration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : configuration.getImageRecognitionRangeExtension().ordinal(),
			configuration == null ? 1 : configuration.getMaximumNumberOfConcurrentlyTrackableTargets(),
			configuration == null ? 10 : configuration.getDistanceChangedThreshold(),
			getPhysicalTargetNames(configuration),
			getPhysicalTargetHeights(configuration)
		);

		return tracker;
	}

	private native void registerTargetCollectionResourceInCore(final TargetCollectionResource targetCollectionResource, final String targetCollectionResourcePath);
	private native void registerImageTrackerWithTargetCollectionResourceInCore(final ImageTracker tracker, final TargetCollectionResource targetCollectionResource, final String[] extendedTargets, final int imageRecognitionRangeExtension, final int maximumNumberOfConcurrentlyTrackableTargets, final int distanceChangedThreshold, final String[] physicalTargetNames, final int[] physicalTargetHeights);
	private native void registerImageTrackerWithCloudRecognitionServiceInCore(final ImageTracker tracker, final CloudRecognitionService cloudRecognitionService, final String[] extendedTargets, final int imageRecognitionRangeExtension, final String[] physicalTargetNames, final int[] physicalTargetHeights);
	private native void registerCloudRecognitionServiceInCore(final CloudRecognitionService crs, final String cloudRecognitionServiceToken, final String targetCollectionId, final String cloudRecognitionServiceServerRegion);
	
	private native void registerObjectTrackerWithTargetCollectionResourceInCore(final ObjectTracker tracker, final TargetCollectionResource targetCollectionResource);
	private native void registerInstantTrackerInCore(final InstantTracker tracker, final float deviceHeightAboveGround, final float trackingPlaneOrientation, final boolean platformAssistedTracking);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InstantTracker createInstantTracker(final InstantTrackerListener listener, final InstantTrackerConfiguration configuration) {
		if (listener == null) {
			throw new IllegalArgumentException("createInstantTracker requires an InstantTrackerListener");
		}

		final InstantTrackerConfiguration instantTrackerConfiguration = configuration == null ? new InstantTrackerConfiguration() : configuration;

		// Platform assistance is used only when SMART is enabled and ARCore reports support; the
		// support check, and the Activity cast it needs, is skipped when SMART is off.
		final boolean platformAssistedTracking = instantTrackerConfiguration.isSMARTEnabled() && ArCoreConfigs.isSupported((Activity)context);
		final float trackingPlaneOrientation = instantTrackerConfiguration.getTrackingPlaneOrientation();
		final InstantTrackerInternal tracker = new InstantTrackerInternal(this, listener, platformAssistedTracking);

		//Instant Tracker does not support the trackingPlaneOrientation configuration value when ARCore is used
		if (platformAssistedTracking && trackingPlaneOrientation != InstantTrackerConfiguration.TRACKING_PLANE_ORIENTATION_HORIZONTAL) {
			// The error is reported through the listener but does not stop creation; registration
			// below still uses the given orientation.
			tracker.error(300, "A configuration parameter that is not supported when running with platform assisted tracking has been set.");
		}

		registerInstantTrackerInCore(tracker, instantTrackerConfiguration.getDeviceHeightAboveGround(), trackingPlaneOrientation, platformAssistedTracking);

		return tracker;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ObjectTracker createObjectTracker(final TargetCollectionResource targetCollectionResource, final ObjectTrackerListener listener, final Object configuration) {
		final ObjectTrackerInternal tracker = new ObjectTrackerInternal(this, targetCollectionResource, listener, configuration);
		
		this.registerObjectTrackerWithTargetCollectionResourceInCore(tracker, targetCollectionResource);

		return tracker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CloudRecognitionService createCloudRecognitionService(final String cloudRecognitionServiceToken, final String targetCollectionId, final CloudRecognitionServiceInitializationCallback callback, final CloudRecognitionServiceConfiguration configuration) {
		// The callback may be null, because the service checks it before each use.
		if (cloudRecognitionServiceToken == null || targetCollectionId == null) {
			throw new IllegalArgumentException("Parameters clientToken and targetCollectionId may not be null");
		}
		
		final CloudRecognitionServiceInternal crs = new CloudRecognitionServiceInternal(this, cloudRecognitionServiceToken, targetCollectionId, callback);

		final CloudRecognitionServiceConfiguration crsConfiguration = configuration == null ? new CloudRecognitionServiceConfiguration() : configuration;
		
		// The server URL value from the configuration fills the region argument of the core
		// registration; a null configuration is replaced by a default one first.
		registerCloudRecognitionServiceInCore(crs, cloudRecognitionServiceToken, targetCollectionId, crsConfiguration.getCloudRecognitionServerURL());

		return crs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CloudRecognitionService createCloudRecognitionService(final String cloudRecognitionServiceToken, final String targetCollectionId, final CloudRecognitionServiceInitializationCallback callback) {
		// The stored region name is put into the configuration's server URL slot, so the
		// deprecated region setting reaches the core through the four-argument overload.
		CloudRecognitionServiceConfiguration configuration = new CloudRecognitionServiceConfiguration();
		configuration.setCloudRecognitionServerURL(cloudServerRegion);
		return createCloudRecognitionService(cloudRecognitionServiceToken, targetCollectionId, callback, configuration);
	}

	/**
	 * {@inheritDoc}
	 * @noinspection deprecation
	 */
	@Override
	@Deprecated
	public void setCloudRecognitionServerRegion(ServerRegion region) {
		// Only AMERICAS maps to "americas"; every other value, null included, gives "europe".
		cloudServerRegion = region == ServerRegion.AMERICAS ? "americas" : "europe";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageTracker createImageTracker(final CloudRecognitionService cloudRecognitionService, final ImageTrackerListener listener, final ImageTrackerConfiguration configuration) {

		final ImageTrackerInternal tracker = new ImageTrackerInternal(this, cloudRecognitionService, listener, configuration);

		// Unlike the resource variant, no concurrent-target limit or distance threshold is sent to
		// the core.
		this.registerImageTrackerWithCloudRecognitionServiceInCore(
				tracker,
				cloudRecognitionService,
				configuration == null ? null : configuration.getExtendedTargets(),
				configuration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : configuration.getImageRecognitionRangeExtension().ordinal(),
				getPhysicalTargetNames(configuration),
				getPhysicalTargetHeights(configuration));

		return tracker;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyObjectTracker(final ObjectTracker objectTracker) {
		destroyObjectTrackerInternal(objectTracker);
	}
	private native void destroyObjectTrackerInternal(final ObjectTracker objectTracker);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyInstantTracker(final InstantTracker instantTracker) {
		destroyInstantTrackerInternal(instantTracker);
	}
	private native void destroyInstantTrackerInternal(final InstantTracker instantTracker);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyImageTracker(final ImageTracker imageTracker) {
		destroyImageTrackerInternal(imageTracker);
	}
	private native void destroyImageTrackerInternal(final ImageTracker imageTracker);
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyTargetCollectionResource(final TargetCollectionResource targetCollectionResource) {
		this.destroyTargetCollectionResourceInternal(targetCollectionResource);
	}
	private native void destroyTargetCollectionResourceInternal(final TargetCollectionResource targetCollectionResource);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyCloudRecognitionService(final CloudRecognitionService cloudRecognitionService) {
		this.destroyCloudRecognitionServiceInternal(cloudRecognitionService);
	}
	private native void destroyCloudRecognitionServiceInternal(final CloudRecognitionService cloudRecognitionService);

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void destroyTracker(final Tracker tracker) {
		((BaseTrackerInternal)tracker).destroyTracker();
	}

	/**
	 * Retrieve the native pointer of the TrackerManager.
	 *
	 * @return a pointer to the native TrackerManager instance
	 */
	@Override
	public long getNativePtr() {
		// Returns whatever the field holds; no Java code here sets it.
		return nativePtr;
	}
	
	public native void getPointCloud(final InstantTracker.PointCloudCallback callback);
	
	public native void getPointCloudPointer(final InstantTracker.PointCloudNativeCallback callback);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPlatformAssistedTrackingSupported() {
		return ArCoreConfigs.isSupported((Activity)context);
	}

	/**
	 * Names and heights are built in separate passes over the same HashMap, and they line up index
	 * by index because an unchanged HashMap returns keySet and values in the same order. For
	 * example, {"a"=20, "b"=30} gives names [a, b] and heights [20, 30], and a null configuration
	 * gives null for both.
	 */
	private String[] getPhysicalTargetNames(ImageTrackerConfiguration configuration) {
		String[] physicalTargetNames = null;
		if (configuration != null) {
			HashMap<String, Integer> physicalTargets = configuration.getPhysicalTargetImageHeights();
			physicalTargetNames = new String[physicalTargets.size()];
			physicalTargets.keySet().toArray(physicalTargetNames);
		}
		return physicalTargetNames;
	}

	private int[] getPhysicalTargetHeights(ImageTrackerConfiguration configuration) {
		int[] physicalTargetHeights = null;
		if (configuration != null) {
			HashMap<String, Integer> physicalTargets = configuration.getPhysicalTargetImageHeights();

			Integer[] heights = new Integer[physicalTargets.size()];
			physicalTargetHeights = new int[physicalTargets.size()];
			physicalTargets.values().toArray(heights);

			// unbox into a primitive array for the native call
			for (int i = 0; i < heights.length; i++) {
				// A null height in the map throws NullPointerException when unboxed here.
				physicalTargetHeights[i] = heights[i];
			}
		}
		return physicalTargetHeights;
	}

	/**
	 * Public entry point through which CloudRecognitionServiceInternal starts a single
	 * recognition.
	 */
	public void recognize(final CloudRecognitionService cloudRecognitionService) {
		this.recognizeInternal(cloudRecognitionService);
	}
	private native void recognizeInternal(final CloudRecognitionService cloudRecognitionService);
	
	/**
	 * The interval arrives already truncated to whole milliseconds by the service.
	 */
	public void startContinuousRecognition(final CloudRecognitionService cloudRecognitionService, final int intervalInMilliseconds) {
		this.startContinuousRecognitionInternal(cloudRecognitionService, intervalInMilliseconds);
	}
	private native void startContinuousRecognitionInternal(final CloudRecognitionService cloudRecognitionService, final int intervalInMilliseconds);

	public void stopContinuousRecognition(final CloudRecognitionService cloudRecognitionService) {
		this.stopContinuousRecognitionInternal(cloudRecognitionService);
	}
	private native void stopContinuousRecognitionInternal(final CloudRecognitionService cloudRecognitionService);
	
	public void pauseCloudTrackers() {
		// Only CloudTrackerInternal entries are paused; trackers from the newer factories are
		// never in this list.
		for (Tracker tracker : this.trackers) {
			if (tracker instanceof CloudTrackerInternal) {
				((CloudTrackerInternal)tracker).pause();
			}
		}
	}
	
	public void resumeCloudTrackers() {
		for (Tracker tracker : this.trackers) {
			if (tracker instanceof CloudTrackerInternal) {
				((CloudTrackerInternal)tracker).resume();
			}
		}
	}
	
	public void setDistanceChangedThreshold(final ImageTracker tracker, final int threshold) {
		this.setDistanceChangedThresholdInternal(tracker, threshold);
	}
	public native void setDistanceChangedThresholdInternal(final ImageTracker tracker, final int threshold);
	
	void setExtendedTargets(final ImageTracker tracker, final String[] extendedTargets, final String[] targets) {
		this.setExtendedTargetsInternal(tracker, extendedTargets, targets);
	}
	private native void setExtendedTargetsInternal(final ImageTracker tracker, final String[] extendedTargets, final String[] targets);
	
	void stopExtendedTracking() {
		this.stopExtendedTrackingInternal();
	}
	private native void stopExtendedTrackingInternal();
	
	void setDeviceHeightAboveGround(final InstantTracker tracker, final float distance) {
		this.setDeviceHeightAboveGroundInternal(tracker, distance);
	}
	private native void setDeviceHeightAboveGroundInternal(final InstantTracker instantTracker, final float distance);
	
	void setState(final InstantTracker instantTracker, final InstantTrackingState state) {
		// A null state throws NullPointerException before the native call.
		this.setStateInternal(instantTracker, state.getValue());
	}
	private native void setStateInternal(final InstantTracker instantTracker, final int state);
	
	void setTrackingPlaneOrientation(final InstantTracker instantTracker, final float orientation) {
		// The cast requires an InstantTrackerInternal. A platform-assisted tracker gets error 301,
		// yet the native call below is still made.
		InstantTrackerInternal instantTrackerInternal = (InstantTrackerInternal)instantTracker;
		if (instantTrackerInternal.isPlatformAssisted()) {
			instantTrackerInternal.error(301, "An action that is not supported when running with platform assisted tracking has been performed.");
		}

		this.setInstantTrackingPlaneOrientationInternal(instantTracker, orientation);
	}
	private native void setInstantTrackingPlaneOrientationInternal(final InstantTracker instantTracker, final float orientation);
	
	void cancel(final TargetCollectionResource targetCollectionResourceToCancel) {
		// Asks the core to cancel loading of the given resource.
		this.cancelInternal(targetCollectionResourceToCancel);
	}
	private native void cancelInternal(final TargetCollectionResource targetCollectionResourceToCancel);
}
