package com.evvivo.tracker;

import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.util.Vector2;

/**
 * Adds identity, physical size and distance queries to Target's matrices. Distance to the camera
 * and the distance callback use int, while getDistanceToImageTarget returns float. All distances
 * use the physical units of the scene.
 */
public interface ImageTarget extends Target {

    /**
     * Returns the unique id of the tracked target that is currently being tracked.
     *
     * @return The unique id of the current target
     */
    long getUniqueId();

    /***
     *
     * Returns the name of the target that is currently tracked.
     *
     * @return Name of the tracked target
     */
    String getName();

    /***
     *
     * Returns the distance in physical units between the target's center and the camera.
     *
     * @return Distance between this target and camera
     */
    int getDistanceToTarget();

    /***
     *
     * Returns the distance in physical units between this target and another tracked target.
     *
     * @param otherTarget   the target to be used as the second argument for the calculation.
     * @return Distance between this target and the specified target
     */
    float getDistanceToImageTarget(ImageTarget otherTarget);

    /**
     * Gets the height of the image in the real world in the unit that was specified for the scene.
     *
     * @return the image height in the real world
     */
    int getPhysicalTargetImageHeight();

    /**
     *
     * Sets the listener, which will be triggered when the
     * distance between this and other target has changed.
     *
     * @param listener  the listener to be informed about changes in distance to other tracked targets
     */
    void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener listener);


    /**
     *
     * Retrieves the listener if, it has been set via
     * {@link #setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener)}. If it has not been set, this
     * method returns {@code null}
     *
     * @return the listener set using {@link #setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener)}, otherwise {@code null}
     */
    OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener();

    /**
     * Gets the scale of this target.
     *
     * @return target scale containing width and height
     */

    Vector2<Float> getTargetScale();

    /**
     * Rectangle representing a target's position in the camera frame.
     *
     * @return Rectangle instance representing the target inside the camera image in the ImageTrackerListener#onImageTracked and ImageTrackerListener#onImageRecognized callbacks
     */
    @Deprecated
    Rectangle getTargetPositionInCameraFrame();

    /**
     * Set per target by the client. getOnDistanceBetweenTargetsListener returns null until one is
     * set. The int distance uses the same physical units as getDistanceToTarget.
     */
    interface OnDistanceBetweenTargetsListener {
        /**
         *
         * Callback method triggered when the
         * distance between two targets which have
         * previously been set with {@link ImageTarget#setOnDistanceBetweenTargetsListener(com.evvivo.tracker.ImageTarget.OnDistanceBetweenTargetsListener)}
         * has changed.
         *
         * @param distance  value in physical units representing the current distance between two tracked targets.
         * @param firstTarget the first {@link ImageTarget}
         * @param secondTarget the second {@link ImageTarget}
         */
        void onDistanceBetweenTargetsChanged(int distance, ImageTarget firstTarget, ImageTarget secondTarget);
    }
}
