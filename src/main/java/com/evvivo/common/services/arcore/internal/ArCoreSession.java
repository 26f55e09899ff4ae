/*
 * Runs an ARCore Session for the native tracking peer. The service resumes and pauses it. Each
 * update pulls a Frame and sends the projection and display UV coordinates whenever display
 * geometry changes. Once tracking is enabled and an anchor exists, update also reports tracking
 * start and stop, the anchor's model-view matrix, and the point cloud. Anchors and start checks
 * come from hit tests at the view center against detected planes, and these need a frame from an
 * earlier update. A reset replaces the whole Session, so the camera texture and view size are
 * cached for reapplying.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;
import android.opengl.Matrix;
import android.view.Display;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.evvivo.common.debug.internal.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * ArCoreInterface implementation using ARCore API.
 */
final class ArCoreSession extends ArCoreInterface {

    private static final String TAG = "ArCoreSession";

    /**
     * Two UV floats per corner times four corners gives 8 floats, which is 32 bytes per buffer.
     */
    private static final int UV_COMPONENT_COUNT = 2;
    private static final int QUAD_CORNER_COUNT = 4;

    /**
     * UV coordinates covering the full screen quad; transformDisplayUvCoords maps them to
     * camera-image coordinates whenever display geometry changes.
     */
    private static final float[] DEFAULT_UV_QUAD = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};

    /**
     * Direct buffers in native byte order: the input buffer holds the default quad from position
     * 0, and the output buffer receives the transformed coordinates.
     */
    private final FloatBuffer uvInputBuffer;
    private final FloatBuffer uvOutputBuffer;

    private final Activity activity;
    private final Display display;

    /**
     * The ARCore session, recreated on tracking reset.
     */
    private Session session;

    /**
     * Last tracking state reported to native code, so trackingStarted and trackingStopped fire
     * only on a change.
     */
    private Trackable.TrackingState trackingState = Trackable.TrackingState.STOPPED;

    /**
     * Tracking anchor refers to the point in the center of the screen.
     */
    private Anchor anchor;

    /**
     * Cached from surfaceChanged, even when zero; used for the center hit test and to restore
     * display geometry after a reset.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Latest frame from update. It is null until the first update after construction or a reset,
     * and while it is null the hit-test methods return early.
     */
    private Frame frame;

    /**
     * Current ARCore session state.
     */
    private SessionState sessionState = SessionState.UNKNOWN;

    /**
     * A render texture id of 0 is not forwarded on resume. cameraTextureId is kept so
     * resetTracking can give it to the new Session.
     */
    private int renderTextureId;
    private int cameraTextureId;

    private boolean trackingEnabled;

    /**
     * 4x4 OpenGL-style matrices that are reused on each update instead of allocated.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] poseMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvMatrix = new float[16];
    private final float[] inverseMatrix = new float[16];

    private enum SessionState {
        UNKNOWN,
        STARTED,
        STOPPED
    }

    /**
     * Creates and configures the first Session without resuming it; sessionState stays UNKNOWN
     * until resume.
     */
    ArCoreSession(Activity activity, int renderTextureId) {
        this.activity = activity;
        display = activity.getWindowManager().getDefaultDisplay();
        session = new Session(activity);
        Config config = ArCoreConfigs.createConfig(session);
        session.configure(config);

        ByteBuffer rawUvBuffer = ByteBuffer.allocateDirect(UV_COMPONENT_COUNT * QUAD_CORNER_COUNT * Float.BYTES);
        rawUvBuffer.order(ByteOrder.nativeOrder());
        uvInputBuffer = rawUvBuffer.asFloatBuffer();
        uvInputBuffer.put(DEFAULT_UV_QUAD);
        // Rewind so the transform reads the quad from the start.
        uvInputBuffer.position(0);

        ByteBuffer rawUvOutputBuffer = ByteBuffer.allocateDirect(UV_COMPONENT_COUNT * QUAD_CORNER_COUNT * Float.BYTES);
        rawUvOutputBuffer.order(ByteOrder.nativeOrder());
        uvOutputBuffer = rawUvOutputBuffer.asFloatBuffer();

        this.renderTextureId = renderTextureId;
    }

    /**
     * Sends the render texture to native code only when it is non-zero, sets the frame size to
     * 1x1, then resumes ARCore.
     */
    void resume() {
        if (renderTextureId != 0) {
            setRenderToTextureIdInternal(renderTextureId);
        }
        setFrameSize(1, 1);
        session.resume();
        sessionState = SessionState.STARTED;
    }

    /**
     * Unlike resume, this forwards the id to native code even when it is 0.
     */
    void setRenderTextureId(int renderTextureId) {
        this.renderTextureId = renderTextureId;
        setRenderToTextureIdInternal(renderTextureId);
    }

    void pause() {
        session.pause();
        sessionState = SessionState.STOPPED;
    }

    /**
     * Tracking is reset by replacing the whole Session. The old session is paused first only if it
     * was running, then closed. The new one is resumed only in that case, so the lifecycle state
     * is kept.
     */
    @Override
    void resetTracking() {
        if (sessionState == SessionState.STARTED) {
            session.pause();
        }
        session.close();

        session = new Session(activity);
        Config config = ArCoreConfigs.createConfig(session);
        session.configure(config);

        // Reapply the cached camera texture and view geometry, since the new Session starts
        // without them.
        session.setCameraTextureName(cameraTextureId);
        session.setDisplayGeometry(display.getRotation(), viewWidth, viewHeight);

        if (sessionState == SessionState.STARTED) {
            session.resume();
        }
        // Clearing the frame blocks hit tests until the next update. The old anchor belonged to
        // the closed session.
        frame = null;
        anchor = null;
        trackingState = Trackable.TrackingState.STOPPED;

        // Native tracking state is reset last, after the Java state is cleared.
        resetTrackingState();
    }

    @Override void setTextureId(int textureId) {
        cameraTextureId = textureId;
        session.setCameraTextureName(textureId);
    }

    @Override
    void setTrackingEnabled(boolean enabled) {
        // Disabling detaches the anchor from ARCore, but the field still refers to it until
        // addTrackingAnchor or resetTracking replaces it.
        if (!enabled && anchor != null) {
            anchor.detach();
        }

        trackingEnabled = enabled;
    }

    @Override
    void surfaceChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        // Zero sizes are stored but not passed to ARCore.
        if (width > 0 && height > 0) {
            session.setDisplayGeometry(display.getRotation(), width, height);
        }
    }

    /**
     * Returns null when there is no frame, the camera is not tracking, or nothing is hit.
     * Otherwise it returns the x, y, z translation of the first hit only, because the loop breaks
     * after one pass.
     */
    @Override float[] convertScreenCoordinateToPointCloudCoordinate(float x, float y) {
        if (frame == null || frame.getCamera().getTrackingState() != Trackable.TrackingState.TRACKING) {
            DebugLog.debug(TAG, "convertScreenCoordinateToPointCloudCoordinate: hit test is not available");
            return null;
        }
        final List<HitResult> hitResults = frame.hitTest(x, y);
        if (hitResults.size() > 0) {
            float[] hitPosition = new float[3];

            for (HitResult hitResult : hitResults) {
                Pose hitPose = hitResult.getHitPose();
                hitPosition[0] = hitPose.tx();
                hitPosition[1] = hitPose.ty();
                hitPosition[2] = hitPose.tz();
                break;
            }
            return hitPosition;
        } else {
            DebugLog.debug(TAG, "convertScreenCoordinateToPointCloudCoordinate: no hit result found");
            return null;
        }
    }

    @Override
    boolean addTrackingAnchor() {
        if (frame == null) {
            DebugLog.error(TAG, "addTrackingAnchor: Trying to add anchor on before a frame is available.");
            return false;
        }
        // Anchors the first center hit that lies inside a detected plane's polygon. A false result
        // leaves the current anchor unchanged.
        return hitTestPlane(new HitResultCallback() {
            @Override public void onHitResult(HitResult hitResult) {
                anchor = hitResult.createAnchor();
            }
        });
    }

    @Override
    boolean canStartTracking() {
        if (frame == null) {
            DebugLog.debug(TAG, "canStartTracking: Trying to perform a hit test before a frame is available.");
            return false;
        }
        // Same center plane test as addTrackingAnchor, but nothing is created.
        return hitTestPlane(new HitResultCallback() {
            @Override public void onHitResult(HitResult hitResult) {
                // in this case we don't need to do anything with the result
            }
        });
    }

    private interface HitResultCallback {
        void onHitResult(HitResult hitResult);
    }

    /**
     * Hit-tests at the view center using integer division, so 1080x1920 gives (540, 960). The
     * first hit on a Plane whose pose lies inside that plane's polygon goes to the callback. The
     * caller must make sure frame is non-null.
     */
    private boolean hitTestPlane(HitResultCallback callback) {
        final List<HitResult> hitResults = frame.hitTest(viewWidth / 2, viewHeight / 2);
        for (HitResult hitResult : hitResults) {
            Trackable trackable = hitResult.getTrackable();
            if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(hitResult.getHitPose())) {
                callback.onHitResult(hitResult);
                return true;
            }
        }
        return false;
    }

    @Override void update() {
        try {
            // A paused or never-resumed session is not updated, and frame keeps its previous
            // value.
            if (sessionState != SessionState.STARTED) {
                DebugLog.debug(TAG, "update: Session is paused.");
                return;
            }

            frame = session.update();
            Camera camera = frame.getCamera();

            if (frame.hasDisplayGeometryChanged()) {
                // Near plane 0.1 and far plane 100, in ARCore's meter units. The projection is
                // recomputed only when geometry changes, so projectionMatrix keeps its last values
                // between changes.
                camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100.0f);
                setProjection(projectionMatrix);

                frame.transformDisplayUvCoords(uvInputBuffer, uvOutputBuffer);
                updateUvCoordinates(uvOutputBuffer);
            }

            // With tracking disabled, only the projection and UV updates above run.
            if (!trackingEnabled) {
                return;
            }

            if(anchor == null) {
                DebugLog.debug(TAG, "update: Tracking Anchor is not set.");
                return;
            }

            // When the anchor is lost, native code is notified once on the change from tracking,
            // and the rest of the frame is skipped.
            if (anchor.getTrackingState() != Trackable.TrackingState.TRACKING) {
                if (trackingState == Trackable.TrackingState.TRACKING) {
                    trackingStopped();
                    trackingState = Trackable.TrackingState.STOPPED;
                }
                DebugLog.debug(TAG, "update: Tracking Anchor is not tracking.");
                return;
            }
            // On the first tracked frame after a stop, the start is reported before any matrices
            // are sent.
            if (trackingState != Trackable.TrackingState.TRACKING) {
                DebugLog.debug(TAG, "update: started tracking.");
                trackingStarted();
                trackingState = Trackable.TrackingState.TRACKING;
            }

            camera.getViewMatrix(viewMatrix, 0);
            anchor.getPose().toMatrix(poseMatrix, 0);

            // Model-view equals view times anchor pose, which maps anchor-local coordinates into
            // camera space.
            Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, poseMatrix, 0);
            tracked(mvMatrix, projectionMatrix);

            // The inverse anchor pose is sent with the point cloud; it maps world-space points
            // into anchor space.
            Pose inversePose = anchor.getPose().inverse();
            inversePose.toMatrix(inverseMatrix, 0);

            PointCloud pointCloud = frame.acquirePointCloud();
            FloatBuffer data = pointCloud.getPoints();
            // remaining() counts floats, four per point (x, y, z, confidence), not points.
            updatePointCloud(data, data.remaining(), inverseMatrix);
            pointCloud.release();
        } catch (Throwable t) {
            DebugLog.error(TAG, "update: ", t);
        }
    }
}
