package com.evvivo.tracker;

import android.os.Handler;

import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;

/**
 * Each asynchronous request exists in two forms: one without a Handler and one with a Handler on
 * which the callback is delivered. State changes go through setState, and canStartTracking tells
 * whether setState(InstantTrackingState.Tracking) can begin tracking.
 */
public interface InstantTracker {

    /**
     * Receives the cloud as an array of float vectors (x, y, z), filled when
     * requestCurrentPointCloud completes.
     */
    interface PointCloudCallback {
        /**
         * Receives the point cloud requested via {@link InstantTracker#requestCurrentPointCloud(PointCloudCallback)}.
         *
         * @param pointCloud the current point cloud.
         */
        void onCompletion(Vector3<Float>[] pointCloud);
    }

    /**
     * Reports whether a screen point was converted into point cloud coordinates. Check success
     * before using position.
     */
    interface ScenePickingCallback {
        /**
         * Receives the result of {@link InstantTracker#convertScreenCoordinateToPointCloudCoordinate(Vector2, ScenePickingCallback)}.
         *
         * @param success {@code true} if the conversion from screen to local coordinates was successful.
         * @param position the calculated 3D position based on the given screen coordinate.
         */
        void onCompletion(boolean success, Vector3<Float> position);
    }

    /**
     * Receives the cloud as a native pointer plus a point count instead of Java vectors. Use
     * numberOfPoints to know how many points the pointer refers to.
     */
    interface PointCloudNativeCallback {
        /**
         * Receives the native point cloud pointer requested via {@link InstantTracker#requestCurrentPointCloudNativePointer(PointCloudNativeCallback)}.
         *
         * @param nativePointer the current native point cloud pointer of the tracker.
         * @param numberOfPoints the number of points in the point cloud.
         */
        void onCompletion(long nativePointer, long numberOfPoints);
    }

    /**
     * Refer to {@link InstantTrackerConfiguration#TRACKING_PLANE_ORIENTATION_HORIZONTAL} and {@link InstantTrackerConfiguration#TRACKING_PLANE_ORIENTATION_VERTICAL}
     *
     * @param orientationDegree in degrees, 0 for horizontal and 90 for vertical oriented plane.
     */
    void setTrackingPlaneOrientation(float orientationDegree);

    /**
     * Sets the height of the device above the ground.
     * @param heightMeters height in meters
     */
    void setDeviceHeightAboveGround(float heightMeters);

    /**
     * Sets the state of the tracker.
     *
     * @param state value of InstantTrackingState.
     */
    void setState(InstantTrackingState state);

    /**
     *
     * Converts a touchPoint ({@link Vector2}) to a {@link com.evvivo.common.util.Vector3} in the point cloud coordinate system.
     *
     * @param touchPoint touch coordinate to test in the view.
     * @param callback will be called when the conversion is completed with the result of the touch point in the instant tracker world.
     */
    void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> touchPoint, InstantTracker.ScenePickingCallback callback);

    /**
     *
     *
     * @param touchPoint touch coordinate to test in the view.
     * @param callback will be called when the conversion is completed with the result of the touch point in the instant tracker world.
     * @param handler  Handler on which callback will be called.
     */
    void convertScreenCoordinateToPointCloudCoordinate(Vector2<Float> touchPoint, InstantTracker.ScenePickingCallback callback, Handler handler);

    /**
     * Will request the current point cloud in the form of float Vector3 array (x, y ,z).
     *
     * @param callback will be called when the point cloud is filled.
     */
    void requestCurrentPointCloud(InstantTracker.PointCloudCallback callback);

    /**
     * Will request the current point cloud in the form of float Vector3 array (x, y ,z).
     *
     * @param callback will be called when the point cloud is filled.
     * @param handler  Handler on which callback will be called.
     */
    void requestCurrentPointCloud(InstantTracker.PointCloudCallback callback, Handler handler);

    /**
     * Will request the current point cloud in the form of native pointer.
     *
     * @param callback will be called when the native point cloud pointer is received.
     */
    void requestCurrentPointCloudNativePointer(InstantTracker.PointCloudNativeCallback callback);

    /**
     * Will request the current point cloud in the form of native pointer.
     *
     * @param callback will be called when the native point cloud pointer is received.
     * @param handler  Handler on which callback will be called.
     */
    void requestCurrentPointCloudNativePointer(InstantTracker.PointCloudNativeCallback callback, Handler handler);

    /**
     * When tracking is ready, the InstantTracker can be started by using
     * {@link com.evvivo.tracker.InstantTracker#setState(InstantTrackingState) setState(InstantTrackingState.Tracking)}.
     *
     * @return true if the tracker can start the tracking.
     */
    boolean canStartTracking();
}
