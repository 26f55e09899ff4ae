/*
 * A deprecated, mutable holder for one recognized target: a name, its rectangle in the camera
 * frame, projection, view and model-view-projection matrices, and an integer distance. Each setter
 * stores its value as given and each getter returns it, with no checks.
 */
package com.evvivo.common.tracking;

@Deprecated
public class RecognizedTarget {
    private String name;
    private Rectangle targetPositionInCameraFrame;
    /**
     * Each array is stored and returned as the same reference, so changes the caller makes to it
     * show up here.
     */
    private float[] projectionMatrix;
    private float[] viewMatrix;
    private float[] modelViewProjectionMatrix;
    /**
     * 0 until set; the code gives no unit.
     */
    private int distanceToTarget;

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public void setTargetPositionInCameraFrame(Rectangle targetPositionInCameraFrame) {
        this.targetPositionInCameraFrame = targetPositionInCameraFrame;
    }

    @Deprecated
    public void setProjectionMatrix(float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    @Deprecated
    public void setViewMatrix(float[] viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    @Deprecated
    public void setModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
        this.modelViewProjectionMatrix = modelViewProjectionMatrix;
    }

    @Deprecated
    public void setDistanceToTarget(int distanceToTarget) {
        this.distanceToTarget = distanceToTarget;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    @Deprecated
    public Rectangle getTargetPositionInCameraFrame() {
        return targetPositionInCameraFrame;
    }

    @Deprecated
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    @Deprecated
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    @Deprecated
    public float[] getModelViewProjectionMatrix() {
        return modelViewProjectionMatrix;
    }

    @Deprecated
    public int getDistanceToTarget() {
        return distanceToTarget;
    }
}
