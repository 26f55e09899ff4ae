package com.evvivo.tracker;

/**
 * All three matrices are returned as float arrays describing the target's current transformation.
 */
public interface Target {

    /**
     * Returns the model-view-projection matrix associated with this target.
     *
     * @return A float array representing the transformation of the current tracking
     * object.
     */
    public float[] getModelViewProjectionMatrix();


    /**
     * Returns the view matrix associated with this target.
     */
    public float[] getViewMatrix();

    /**
     * Returns the projection matrix associated with this target.
     */
    public float[] getProjectionMatrix();
}
