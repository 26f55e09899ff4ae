package com.evvivo.tracker;

import java.util.HashMap;

/**
 * Holds a set of configuration parameters that determine the behaviour of the {@link ImageTracker}.
 */

public final class ImageTrackerConfiguration {

    /**
     * Determines if the tracker should attempt to extend the recognition range
     */
    public enum ImageRecognitionRangeExtension{
        /**
         * Extends the recognition range for targets
         */
        ON,

        /**
         * Disables the extension mechanism.
         */
        OFF,

        /**
         * Lets the tracker decide for which targets the recognition range is extended.
         *
         * This is the default behaviour
         */
        AUTO
    }

    /**
     * Names of the targets from the collection file the tracker will track.
     */
    private String[] mExtendedTargets = null;
    /**
     * Threshold distance for a target to match a previous recognition result.
     */
    private int mDistanceChangedThreshold = 10;
    /**
     * The maximum number of targets that can be tracked simultaneously.
     */
    private int  mMaximumNumberOfConcurrentlyTrackableTargets = 1;

    /**
     * Defines the recognition range extension mode used.
     */
    private ImageRecognitionRangeExtension mImageRecognitionRangeExtension = ImageRecognitionRangeExtension.AUTO;

    /**
     * Keyed by target name. It starts empty rather than null, and the setter rejects null, so the
     * getter never returns null.
     */
    private HashMap<String, Integer> mPhysicalTargetImageHeights = new HashMap<>();

    public ImageTrackerConfiguration() {

    }

    /**
     * Gets the distance threshold for a target to be matched to a previous recognition result.
     *
     * @return Returns the threshold distance for identifying the same target in consequent camera frames.
     */

    public int getDistanceChangedThreshold() {
        return mDistanceChangedThreshold;
    }


    /**
     * Returns null unless setExtendedTargets was given an array, because null is both the default
     * and an accepted value.
     */
    public String[] getExtendedTargets() {
        return mExtendedTargets;
    }

    public ImageRecognitionRangeExtension getImageRecognitionRangeExtension(){
        return mImageRecognitionRangeExtension;
    }

    public int getMaximumNumberOfConcurrentlyTrackableTargets() {
        return mMaximumNumberOfConcurrentlyTrackableTargets;
    }


    /**
     * Returns the stored map itself, so entries put into it change this configuration.
     */
    public HashMap<String, Integer> getPhysicalTargetImageHeights(){
        return mPhysicalTargetImageHeights;
    }

    /**
     * Zero is allowed and negatives are rejected. The default is 10.
     */
    public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        if(distanceChangedThreshold < 0){
            throw new IllegalArgumentException("distanceChangedThreshold has to be greater or equal than 0.");
        }

        this.mDistanceChangedThreshold = distanceChangedThreshold;
    }

    /**
     * Sets the names of the targets that need to be tracked after the tracker is started.
     * @param extendedTargets   an array of target names. Can be null.
     */

    public void setExtendedTargets(String[] extendedTargets) {
        // The array is kept by reference. Later changes to it are visible through
        // getExtendedTargets.
        this.mExtendedTargets = extendedTargets;
    }

    /***
     *
     * @param imageRecognitionRangeExtension    Defines how the tracker should extend the recognition range for targets. May not be null.
     *
     */
    public void setImageRecognitionRangeExtension(ImageRecognitionRangeExtension imageRecognitionRangeExtension) {
        if(imageRecognitionRangeExtension == null){
            throw new IllegalArgumentException("imageRecognitionRangeExtension may not be null");
        }

        this.mImageRecognitionRangeExtension = imageRecognitionRangeExtension;
    }

    /**
     * Sets the maximum number of targets than can be simultaneously tracked.
     * @param maximumNumberOfConcurrentlyTrackableTargets maximum number of simultaneously trackable
     *                                                    targets. Has to be at least 1.
     */
    public void setMaximumNumberOfConcurrentlyTrackableTargets(int maximumNumberOfConcurrentlyTrackableTargets) {
       // Values below 1 are rejected. The default of 1 allows one target at a time.
       if (maximumNumberOfConcurrentlyTrackableTargets < 1) {
            throw new IllegalArgumentException("MaximumNumberOfConcurrentlyTrackableTargets has to be at least 1.");
        }

        this.mMaximumNumberOfConcurrentlyTrackableTargets = maximumNumberOfConcurrentlyTrackableTargets;
    }

    /**
     *
     *  Set physical heights of targets. The keys are target names, the values are the physical target image heights.
     *
     * @param physicalTargetImageHeights    dictionary of physical heights for all included targets. May not be null.
     */
    public void setPhysicalTargetImageHeights(HashMap<String, Integer> physicalTargetImageHeights) {
        if (physicalTargetImageHeights == null) {
            throw new IllegalArgumentException("physicalTargetImageHeights may not be null");
        }
        // Kept by reference, not copied. The caller's later changes to the map affect this
        // configuration.
        this.mPhysicalTargetImageHeights = physicalTargetImageHeights;
    }
}
