package com.evvivo;

import android.content.Context;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.internal.EvvivoSDKInternal;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

/**
 * The main class of the Android SDK. Responsible for holding the entire SDK's state. It needs to be initialized
 * using the lifecycle methods {@link #onCreate(Context, Context, NativeStartupConfiguration)},
 * {@link #onResume()}, {@link #onPause()}, {@link #onDestroy()}
 * <p>
 * This class also allows access to the services via the {@link #getCameraManager()}, {@link #getPluginManager()} and {@link #getTrackerManager()} methods.
 */
public class EvvivoSDK {

    /**
     * Final, so the rendering mode chosen in the constructor lasts for the life of this instance.
     * Every instance method delegates here.
     */
    private final EvvivoSDKInternal _evvivoSDKInternal;

    /**
     * Initialize a EvvivoSDK instance to use internal rendering
     *
     * @param internalRendering definition of internal rendering
     */
    public EvvivoSDK(final InternalRendering internalRendering) {
        // Internal rendering and external rendering are separate constructors, so one instance
        // never switches between the two modes.
        _evvivoSDKInternal = new EvvivoSDKInternal(internalRendering);
    }

    /**
     * Initialize a EvvivoSDK instance to use external rendering
     *
     * @param externalRendering definition of external rendering
     */
    public EvvivoSDK(final ExternalRendering externalRendering) {
        _evvivoSDKInternal = new EvvivoSDKInternal(externalRendering);
    }

    /**
     * Will delete the whole AR cache.
     * Make sure not to call this method while an instance of the SDK is running inside the same application.
     */
    public static void deleteRootCacheDirectory(final Context context) {
        EvvivoSDKInternal.initFileSystem(context);
    }

    /**
     * Returns the {@link PermissionManager} that is shared between the {@link EvvivoSDK}
     * and extensions.
     *
     * @return permission manager instance
     */
    public static PermissionManager getPermissionManager() {
        // Static, so callers can reach the shared manager without creating or starting an SDK
        // instance.
        return EvvivoSDKInternal.getPermissionManager();
    }

    /**
     * Returns the SDK build information
     *
     * @return build information about the SDK
     */
    public static SDKBuildInformation getSDKBuildInformation() {
        return EvvivoSDKInternal.getBuildInformation();
    }

    /**
     * Returns the SDK version
     *
     * @return version string representation of the SDK.
     */
    public static String getSDKVersion() {
        return EvvivoSDKInternal.getSdkVersion();
    }

    /**
     * Gets the selected {@link CameraSize} to given parameters
     *
     * @param context            the current application context
     * @param resolution         {@link CameraSettings.CameraResolution} to be used to open the
     *                           camera
     * @param position           {@link CameraSettings.CameraPosition} to be used to open the camera
     * @param useStreamingLength flag passed on to the resolution lookup
     * @return {@link CameraSize} of the selected profile
     */
    public static CameraSize resolveCameraResolution(final Context context, final CameraSettings.CameraResolution resolution, final CameraSettings.CameraPosition position, boolean useStreamingLength) {
        // Static, so a camera size can be resolved for a resolution and position without an SDK
        // instance.
        return EvvivoSDKInternal.getCameraSize(context, resolution, position, useStreamingLength);
    }

    /**
     * Returns the instance of the {@link CameraManager}.
     *
     * @return instance of the current camera manager.
     */
    public CameraManager getCameraManager() {
        return _evvivoSDKInternal.getCameraManager();
    }

    /**
     * Returns the instance of the {@link PluginManager}.
     *
     * @return instance of the current plugin Manager.
     */
    public PluginManager getPluginManager() {
        return _evvivoSDKInternal.getPluginManager();
    }

    /**
     * Returns the instance of the {@link TrackerManager}. {@link TrackerManager} gives access to trackers.
     *
     * @return instance of the current tracker manager.
     */
    public TrackerManager getTrackerManager() {
        return _evvivoSDKInternal.getTrackerManager();
    }

    /**
     * Clears the cache created by this instance of the SDK.
     */
    public void clearCache() {
        _evvivoSDKInternal.clearCache();
    }

    /**
     * Returns the SDK version.
     *
     * @return version string of the SDK
     */
    @Deprecated
    public String getVersion() {
        // Deprecated instance variant of getSDKVersion. The static call returns the version
        // without needing an instance.
        return _evvivoSDKInternal.getVersion();
    }

    /**
     * Method used to initialize the instance of the SDK. To be called in the
     * Activity or Fragment's onCreate method.
     *
     * @param applicationContext       the application context
     * @param activityContext          the context of the Activity or Fragment
     * @param startupConfiguration configuration data used to initialize the instance of the SDK
     */
    public void onCreate(final Context applicationContext, final Context activityContext, final NativeStartupConfiguration startupConfiguration) {
        // The lifecycle calls are meant to mirror the host: onCreate first, then onResume and
        // onPause pairs, and onDestroy last. This method only forwards its three arguments.
        _evvivoSDKInternal.startSdk(applicationContext, activityContext, startupConfiguration);
    }
   /**
     * Releases all resources allocated by the instance of the SDK. To be called in the
     * Activity or Fragment's onDestroy method.
     */
    public void onDestroy() {
        // Releases everything this instance allocated, so the instance should not be used after
        // this call.
        _evvivoSDKInternal.destroy();
    }

    /**
     * Pauses the initialized instance of the SDK. Call it in the Activity or Fragment's onPause
     * method.
     */
    public void onPause() {
        _evvivoSDKInternal.onPause();
    }

    /**
     * Resumes the SDK after onPause is called. Call it in the Activity or Fragment's onResume method.
     */
    public void onResume() {
        _evvivoSDKInternal.onResume();
    }

    /**
     * Method needed to retrieve the rendering surface to render the camera frame and augmentations.
     *
     * @return instance of the rendering surface view
     */
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        // Despite its name, this method only fetches the surface view from the internal instance.
        return _evvivoSDKInternal.getRenderSurfaceView();
    }

}
