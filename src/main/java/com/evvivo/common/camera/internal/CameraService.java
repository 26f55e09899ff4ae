/*
 * Runs one android.hardware.Camera for native code. start opens the first camera whose facing
 * matches the position, picks a preview size, applies focus and display orientation, streams
 * frames into a SurfaceTexture on the GL texture, and then tells the owner either that the camera
 * is available or that opening failed. stop and destroy both release the camera and texture, but
 * only stop resets the state and notifies the owner. The object is also the controller, so flash,
 * zoom, position and texture calls act on the open camera, and rotations pushed by the orientation
 * manager turn the preview again.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.DeviceService;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;

import java.io.IOException;
import java.util.List;

/**
 * The "camera" device service: opens the camera at the configured position, streams its preview
 * into the render texture and reports to its owner. It is its own controller.
 */
@SuppressWarnings("deprecation")
public class CameraService implements DeviceService, CameraConnection, CameraController, OrientationListener {

    private final Context context;
    private final CameraServiceListener owner;
    private final NativeStartupConfiguration configuration;

    /**
     * Becomes STARTED only after a successful open; setCameraPosition reads it to decide whether
     * to reopen at once.
     */
    private ServiceState state = ServiceState.STOPPED;
    /**
     * Seeded from the startup configuration; DEFAULT and BACK both select a back-facing camera in
     * openCamera.
     */
    private CameraSettings.CameraPosition position;
    /**
     * Kept for getFocusMode; the mode set on the camera is chosen in applyFocusMode from the modes
     * the camera supports.
     */
    private CameraSettings.CameraFocusMode focusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
    /**
     * Zero means no texture yet: openCamera then starts the preview without a SurfaceTexture.
     */
    private int textureId;
    /**
     * The last screen rotation (0 to 3), kept so that a camera opened later still gets the right
     * display orientation.
     */
    private int renderOrientation;
    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    private SurfaceTexture surfaceTexture;
    /**
     * Cleared by releaseCamera, so it is true only after a successful torch request on the current
     * camera.
     */
    private boolean flashLightEnabled;

    public CameraService(Context context, CameraServiceListener owner, NativeStartupConfiguration configuration, int textureId) {
        this.context = context;
        this.owner = owner;
        this.configuration = configuration;
        this.textureId = textureId;
        this.position = configuration.getCameraPosition();
    }

    /**
     * The camera has no native object of its own here; the manager's pointer is handed back.
     */
    @Override
    public long init(long nativeServiceManagerPtr) {
        return nativeServiceManagerPtr;
    }

    @Override
    public boolean start() {
        // When opening fails, openCamera has already released anything half-opened, the state
        // stays STOPPED, and the owner only gets onCameraOpenFailed.
        if (!openCamera()) {
            owner.onCameraOpenFailed();
            return false;
        }
        state = ServiceState.STARTED;
        owner.onCameraServiceAvailable();
        return true;
    }

    @Override
    public boolean isStarted() {
        return state == ServiceState.STARTED;
    }

    @Override
    public void stop() {
        // Sends onCameraServiceUnavailable even if start never succeeded.
        releaseCamera();
        state = ServiceState.STOPPED;
        owner.onCameraServiceUnavailable();
    }

    @Override
    public void destroy() {
        // Releases the camera like stop but leaves the state and the owner untouched.
        releaseCamera();
    }

    @Override
    public CameraController getCameraController() {
        return this;
    }

    private boolean openCamera() {
        // Only FRONT picks the front camera; every other position picks the back one.
        int facing = position == CameraSettings.CameraPosition.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            // Checking camera == null in the loop condition stops the search at the first matching
            // id.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                    cameraInfo = info;
                }
            }
            // If no camera has the wanted facing, the method returns false without throwing, so
            // start reports onCameraOpenFailed.
            if (camera == null) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Target area comes from the resolution; e.g. AUTO is 1280x720, which is 921600
            // pixels.
            CameraSize size = CameraUtils.getCameraSize(context, configuration.getCameraResolution(), position, false);
            Camera.Size best = null;
            // Keeps the supported size with the most pixels that is not above the target. For
            // example, with 1920x1080, 1280x720 and 640x480 on offer, 1280x720 wins. Only the area
            // is compared, not the aspect ratio.
            for (Camera.Size candidate : parameters.getSupportedPreviewSizes()) {
                if (candidate.width * candidate.height <= size.getWidth() * size.getHeight()
                        && (best == null || candidate.width * candidate.height > best.width * best.height)) {
                    best = candidate;
                }
            }
            // If every supported size is larger than the target, the camera keeps its current
            // preview size.
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            // This must run before applyFocusMode, which reads the parameters from the camera
            // again; without it the chosen preview size would never be applied.
            camera.setParameters(parameters);
            applyFocusMode();
            applyOrientation();
            // With no texture, the preview starts with no target; setTextureId attaches one later.
            if (textureId != 0) {
                surfaceTexture = new SurfaceTexture(textureId);
                camera.setPreviewTexture(surfaceTexture);
            }
            camera.startPreview();
            return true;
        } catch (RuntimeException | IOException e) {
            releaseCamera();
            return false;
        }
    }

    /**
     * Each resource is released only if it is present and is then nulled, so repeated calls (stop
     * after destroy, or after a failed open) do nothing more.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        flashLightEnabled = false;
    }

    /**
     * Turns the preview so it is upright for the current screen rotation (0 to 3).
     */
    @Override
    public void onOrientationChanged(int renderOrientation) {
        this.renderOrientation = renderOrientation;
        if (camera != null) {
            applyOrientation();
        }
    }

    /**
     * Requires an open camera and its cameraInfo. Example: a back camera mounted at 90 with
     * rotation 1 gives (90 - 90 + 360) % 360 = 0. A front camera mounted at 270 with rotation 0
     * gives (360 - 270) % 360 = 90.
     */
    private void applyOrientation() {
        int degrees = renderOrientation * 90;
        int result = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (cameraInfo.orientation + degrees) % 360) % 360
                : (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    private void applyFocusMode() {
        Camera.Parameters parameters = camera.getParameters();
        // Only continuous video focus is ever set; when the camera lacks it, the camera keeps its
        // own mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void setFlashLightEnabled(boolean enabled) {
        // Assumes an open camera, as between a successful start and stop.
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // getSupportedFlashModes is null on cameras without flash. An unsupported mode leaves both
        // the camera and flashLightEnabled unchanged.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashLightEnabled = enabled;
        }
    }

    @Override
    public boolean isFlashLightEnabled() {
        return flashLightEnabled;
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return position;
    }

    /**
     * Reopens the camera at the new position when it is running.
     */
    @Override
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        // The position is stored even while stopped, so the next start opens the camera at that
        // position.
        position = cameraPosition;
        if (isStarted()) {
            releaseCamera();
            if (!openCamera()) {
                owner.onCameraOpenFailed();
            }
        }
    }

    @Override
    public float getCurrentZoomLevel() {
        Camera.Parameters parameters = camera.getParameters();
        // Zoom ratios are in hundredths, so a ratio of 150 at the current step gives 1.5. Cameras
        // without zoom report 1.
        return parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getZoom()) / 100f : 1f;
    }

    @Override
    public float getMaxZoomLevel() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getMaxZoom()) / 100f : 1f;
    }

    /**
     * Picks the largest zoom step not above the level (1 = no zoom).
     */
    @Override
    public void setZoomLevel(float zoomLevel) {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        int step = 0;
        // Example: ratios 100, 150 and 200 with level 1.7 (170) stop at step 1 (1.5x), because 200
        // > 170. Any level below the second ratio gives step 0.
        while (step + 1 < ratios.size() && ratios.get(step + 1) <= zoomLevel * 100) {
            step++;
        }
        parameters.setZoom(step);
        camera.setParameters(parameters);
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return focusMode;
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        this.focusMode = focusMode;
        applyFocusMode();
    }

    /**
     * This camera API has no focus distance: manual focus is never available.
     */
    @Override
    public float getManualFocusDistance() {
        return 0;
    }

    @Override
    public void setManualFocusDistance(float manualFocusDistance) {
    }

    @Override
    public boolean isManualFocusAvailable() {
        return false;
    }

    /**
     * The preview goes to the new texture; a running camera switches at once.
     */
    @Override
    public void setTextureId(int textureId) {
        this.textureId = textureId;
        if (camera != null) {
            try {
                // The old texture is released only after the camera has taken the new one.
                SurfaceTexture old = surfaceTexture;
                surfaceTexture = new SurfaceTexture(textureId);
                camera.setPreviewTexture(surfaceTexture);
                if (old != null) {
                    old.release();
                }
            } catch (IOException e) {
                // A failed switch is reported to the owner as an open failure.
                owner.onCameraOpenFailed();
            }
        }
    }
}
