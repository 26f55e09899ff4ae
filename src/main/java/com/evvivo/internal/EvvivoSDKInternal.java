/*
 * Bridges the Java side of the SDK to a native core loaded from the nativesdk library, and owns
 * the managers placed around it. A constructor picks internal or external rendering and creates
 * the native object. startSdk then builds the file, service, plugin, renderer, orientation and
 * tracker managers in a fixed order around createEvvivoCore and startEvvivoCore. onResume, onPause
 * and destroy pass the host's lifecycle to the rendering, orientation and tracker parts. The
 * camera callbacks send a camera service, looked up through the service manager, to the
 * orientation and camera managers. A device-bound value in shared preferences decides whether the
 * usage tracking request is sent.
 */
package com.evvivo.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.internal.CameraManagerImpl;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.camera.internal.CameraService;
import com.evvivo.common.camera.internal.CameraServiceListener;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.debug.internal.DebugLog;
import com.evvivo.common.debug.internal.DebugMode;
import com.evvivo.common.files.internal.FileManager;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.orientation.internal.OrientationManager;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.permission.internal.PermissionManagerInternal;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.plugins.internal.PluginManagerInternal;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.rendering.internal.NativeRenderer;
import com.evvivo.common.rendering.internal.RenderExtension;
import com.evvivo.common.rendering.internal.RenderingManager;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.service.internal.ServiceFactory;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;
import com.evvivo.util.internal.NativeSDKBuildInformationInternal;

import java.io.File;
import java.util.List;

/**
 * NativeBinding supplies createNative, destroyNative and getNativePtr, which this class marks as
 * overrides; CameraServiceListener lets the ServiceFactory built in startSdk pass this object to
 * the camera services it creates.
 */
public class EvvivoSDKInternal implements CameraServiceListener, NativeBinding {

    /**
     * Set once by whichever public constructor is used, and every lifecycle method branches on it;
     * in EXTERNAL mode renderSurfaceView and renderingManager stay null.
     */
    private enum RenderingMode {
        INTERNAL,
        EXTERNAL
    }

    /**
     * Both statics are created once in the static block after the native library is loaded, so
     * every instance shares them.
     */
    private static final SDKBuildInformation buildInformation;
    private static final PermissionManager permissionManager;
    private final CameraManagerImpl cameraManager = new CameraManagerImpl();

    static {
        // Loaded before any instance exists, because each constructor calls the native
        // createNative.
        System.loadLibrary("nativesdk");

        DebugLog.setEnabled(false);
        DebugMode.setEnabled(false);
        buildInformation = new NativeSDKBuildInformationInternal();
        permissionManager = new PermissionManagerInternal();
    }

    /**
     * No Java code in this class assigns it; getNativePtr only returns it.
     */
    private long nativePtr;

    /**
     * Set by startSdk; the tracking-flag helpers read shared preferences and the device id through
     * it, so they work only after that call.
     */
    private Context context;
    /**
     * These managers stay null until startSdk builds them, so onResume, onPause, clearCache and
     * the camera callbacks need startSdk to have run first.
     */
    private TrackerManagerInternal trackerManager;
    private FileManager fileManager;
    private OrientationManager orientationManager;
    private ServiceManagerInternal serviceManager;
    private PluginManagerInternal pluginManager;

    private RenderingMode renderingMode;
    /**
     * Used only in INTERNAL mode, where startSdk wires it into the RenderSurfaceView.
     */
    private InternalRendering internalRendering;
    private RenderSurfaceView renderSurfaceView;
    private RenderingManager renderingManager;

    /**
     * Used only in EXTERNAL mode, where it receives the RenderExtension built in startSdk.
     */
    private ExternalRendering externalRendering;
    private NativeRenderer nativeRenderer;

    public EvvivoSDKInternal(InternalRendering internalRendering) {
        this();
        this.internalRendering = internalRendering;
        this.renderingMode = RenderingMode.INTERNAL;
    }

    public EvvivoSDKInternal(ExternalRendering externalRendering) {
        this();
        this.externalRendering = externalRendering;
        this.renderingMode = RenderingMode.EXTERNAL;
    }

    /**
     * Both public constructors delegate here, so each instance calls createNative once, before its
     * rendering mode is recorded.
     */
    private EvvivoSDKInternal() {
        createNative();
    }

    /**
     * Resumes the surface view before its rendering manager, the reverse of onPause; in external
     * mode only the orientation and cloud tracker steps run.
     */
    public void onResume() {
        if (RenderingMode.INTERNAL == renderingMode) {
            renderSurfaceView.onResume();
            renderingManager.onResume();
        }

        orientationManager.start();
        trackerManager.resumeCloudTrackers();
    }

    /**
     * The order matters. Paths and the service manager go into createEvvivoCore. Plugin and
     * renderer pointers are read after the core exists. Rendering is set up before
     * startEvvivoCore. The tracker manager is created only after the core is started.
     */
    public void startSdk(Context applicationContext, Context activity,
                         NativeStartupConfiguration configuration) {
        // Kept for the tracking-flag helpers and the camera resolution factor used later in this
        // method.
        this.context = applicationContext;
        fileManager = new FileManager(applicationContext);

        // The factory stores this object and gives it to each CameraService it creates as the
        // listener.
        ServiceFactory serviceFactory = new ServiceFactory(activity, configuration, this);

        serviceManager = new ServiceManagerInternal(serviceFactory);
        // The camera manager shares the same service manager that createEvvivoCore receives.
        cameraManager.setServiceManager(serviceManager);

        AssetManager assetManager = activity.getResources().getAssets();
        File externalRoot = getStorageDirectory(activity);
        // The external path ends with a separator and the internal one does not; for example a
        // root of /x/files becomes /x/files/.
        String externalPath = externalRoot.getAbsolutePath() + File.separator;

        final boolean hasCamera = CameraUtils.hasCamera(applicationContext);
        createEvvivoCore(
                serviceManager,
                assetManager,
                fileManager.getInternalDirectory().getAbsolutePath(),
                externalPath,
                Build.VERSION.RELEASE,
                hasCamera
        );

        // getPluginManager returns this instance and creates its own only while this field is
        // still null.
        pluginManager = new PluginManagerInternal(getPluginManagerPtr());

        nativeRenderer = new NativeRenderer(getRendererInterfacePtr());
        orientationManager = new OrientationManager(applicationContext, SensorManager.SENSOR_DELAY_UI);
        // The orientation manager is given the native renderer here, before the mode-specific
        // rendering setup.
        orientationManager.setRenderer(nativeRenderer);

        if (RenderingMode.INTERNAL == renderingMode) {
            RenderExtension renderExtension = new RenderExtension(
                    nativeRenderer,
                    internalRendering.provideRenderExtension(),
                    applicationContext,
                    false
            );

            renderSurfaceView = new RenderSurfaceView(
                    activity,
                    renderExtension,
                    internalRendering,
                    configuration.getRenderingAPI());

            renderingManager = new RenderingManager(renderSurfaceView, 30);
        } else if (RenderingMode.EXTERNAL == renderingMode) {
            List<RenderSettings.RenderingAPI> renderingAPIs = configuration.getRenderingAPI();
            // External rendering accepts at most one API: two or more throw before the core is
            // started, and an empty list falls back to OPENGL_ES_2.
            if (renderingAPIs.size() > 1) {
                throw new IllegalArgumentException(
                        "More than one RenderingAPI were set in the NativeStartupConfiguration. " +
                                "For external rendering only one RenderingAPI may be set.");
            }

            RenderSettings.RenderingAPI renderingApi = renderingAPIs.isEmpty()
                    ? RenderSettings.RenderingAPI.OPENGL_ES_2
                    : renderingAPIs.get(0);
            // Only the ordinal reaches native code, so reordering RenderingAPI constants changes
            // what the native renderer receives.
            nativeRenderer.setRenderingAPI(renderingApi.ordinal());

            RenderExtension renderExtension = new RenderExtension(
                    nativeRenderer,
                    null,
                    applicationContext,
                    true
            );

            // The client gets the extension before startEvvivoCore runs and drives rendering
            // itself.
            externalRendering.onRenderExtensionCreated(renderExtension);
        }

        startEvvivoCore(
                configuration.getLicenseKey(),
                activity.getPackageName(),
                configuration.getOrigin()
        );

        trackerManager = new TrackerManagerInternal(getNativeSDKPtr(), activity);

        // The usage tracking request is only sent if it was not yet sent from this device.
        if (getDoTracking() && !hasTrackingFlag()) {
            // The camera resolution factor is computed from the application context stored at the
            // start of this method.
            sendUsageTrackingRequest(
                    getVersion(),
                    trackingOriginIdentifierFromString(configuration.getOrigin()),
                    trackingPlatformIdentifier(),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    CameraUtils.getCameraResolutionFactor(context, configuration.getCameraResolution()));
            // The flag is written whatever sendUsageTrackingRequest returns, so later starts on
            // this device skip the request either way.
            storeTrackingFlag();
        }

    }

    /**
     * Stops the rendering manager before the surface view, mirroring onResume in reverse.
     */
    public void onPause() {
        if (RenderingMode.INTERNAL == renderingMode) {
            renderingManager.onPause();
            renderSurfaceView.onPause();
        }

        orientationManager.stop();
        trackerManager.pauseCloudTrackers();
    }

    /**
     * The renderer, whose pointer came from the native object, is destroyed before the native
     * object itself.
     */
    public void destroy() {
        nativeRenderer.destroy();
        destroyNative();
    }

    @Override
    public native void createNative();

    /**
     * Clears the native cache first, then the files held by the file manager.
     */
    public void clearCache() {
        clearCacheInternal();
        fileManager.clearCache();
    }

    @Override
    public native void destroyNative();

    public RenderSurfaceView getRenderSurfaceView() {
        return renderSurfaceView;
    }

    @Override
    public void onCameraServiceAvailable() {
        // Uses the same "camera" identifier that ServiceFactory builds a CameraService for; a null
        // result skips both registrations.
        CameraService cameraService = serviceManager.getService("camera");

        if (null != cameraService) {
            orientationManager.registerCameraService(cameraService);
            cameraManager.onCameraOpened(cameraService);
        }

    }

    @Override
    public void onCameraServiceUnavailable() {
        // Unregistering from orientation needs the service, but the camera manager is released
        // even when the lookup returns null.
        CameraService cameraService = serviceManager.getService("camera");

        if (null != cameraService) {
            orientationManager.unregisterCameraService(cameraService);
        }

        cameraManager.releaseCamera();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }
    public native String getVersion();

    @Override
    public void onCameraOpenFailed() {
        cameraManager.reportCameraOpenFailure();
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Creates the plugin manager on first use if startSdk has not already done so.
     */
    public PluginManager getPluginManager() {
        if (pluginManager == null) {
            pluginManager = new PluginManagerInternal(getPluginManagerPtr());
        }
        return pluginManager;
    }

    public static SDKBuildInformation getBuildInformation() {
        return buildInformation;
    }

    public static PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public static CameraSize getCameraSize(Context context, CameraSettings.CameraResolution cameraResolution, CameraSettings.CameraPosition cameraPosition,
                                           boolean platformAssistedTrackingSupport) {
        return CameraUtils.getCameraSize(context, cameraResolution, cameraPosition, platformAssistedTrackingSupport);
    }

    public static void initFileSystem(final Context context) {
        FileManager.initialize(context);
    }

    /**
     * Uses the app-specific external files directory while external storage is mounted, creating
     * it if absent; otherwise it takes FileManager's fallback directory.
     */
    private static File getStorageDirectory(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFolder = new File(context.getExternalFilesDir(null).getAbsolutePath());

            if (!externalFolder.exists()) {
                externalFolder.mkdirs();
            }

            return externalFolder;
        } else {
            return FileManager.getFallbackDirectory(context);
        }

    }

    private native void createEvvivoCore(
            ServiceManagerInternal serviceManager,
            AssetManager assetManager,
            String internalPath,
            String externalPath,
            String version,
            boolean hasCamera
    );

    private native void startEvvivoCore(String licenseKey, String packageName, String origin);

    public static String getSdkVersion() {
        // The cast holds because the static block always assigns a
        // NativeSDKBuildInformationInternal.
        return ((NativeSDKBuildInformationInternal) buildInformation).getSDKVersion();
    }

    private native void clearCacheInternal();

    /**
     * commit writes synchronously, so hasTrackingFlag sees the value as soon as this returns.
     */
    private void storeTrackingFlag() {
        SharedPreferences storage = context.getSharedPreferences("WTTRACKED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putLong("value", computeTrackingHash());
        editor.commit();
    }

    /**
     * True only when the stored value equals this device's current hash, so a changed device id
     * causes the request to be sent again.
     */
    private boolean hasTrackingFlag() {
        SharedPreferences settingsPrefs = context.getSharedPreferences("WTTRACKED", Context.MODE_PRIVATE);
        return settingsPrefs.getLong("value", 0) == computeTrackingHash();
    }

    /**
     * Takes the secure Android ID, or brand plus model when it is null or blank, wraps it in fixed
     * text and reduces it with String.hashCode to an int widened to long.
     */
    private long computeTrackingHash() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (id == null || id.trim().equals("")) {
            id = Build.BRAND + Build.MODEL;
        }

        return ("wiki" + id + "tude").hashCode();
    }

    private native boolean sendUsageTrackingRequest(String sdkVersion, String origin, String platformIdentifier, String deviceManufacturer, String deviceModel, float cameraResolutionFactor);

    private native boolean getDoTracking();

    private native long getRendererInterfacePtr();

    private native String trackingOriginIdentifierFromString(String input);

    private native String trackingPlatformIdentifier();

    private native long getNativeSDKPtr();

    private native long getServiceManagerPtr();

    private native long getPluginManagerPtr();

}
