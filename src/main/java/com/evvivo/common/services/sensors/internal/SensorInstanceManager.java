/*
 * Base for the sensor managers. A subclass supplies the worker, which computes rotationMatrix, and
 * registers the Android sensor listeners that feed it. start creates and starts a fresh worker
 * thread before registering. stop unregisters, then interrupts and joins the worker. The worker
 * loop turns each successful rotationMatrix into an orientation matrix and a rotation matrix and
 * hands both to the dispatcher.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.rendering.internal.RenderLoopController;

abstract class SensorInstanceManager {

    /**
     * Package-visible so subclass sensor callbacks can cast it and pass in readings; null before
     * start and after stop.
     */
    SensorWorker worker;
    protected final Context context;
    final SensorDispatcher dispatcher;

    protected abstract SensorWorker createWorker(Context context, SensorDispatcher dispatcher);

    protected abstract void registerListeners();

    protected abstract void unregisterListeners();

    SensorInstanceManager(Context context, SensorDispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    protected abstract static class SensorWorker extends Thread {

        float[] rotationMatrix = new float[16];
        private float[] axisRotation = new float[16];
        private float[] remappedMatrix = new float[16];
        private float[] turnedMatrix = new float[16];
        /**
         * Volatile, because interrupt sets it on the caller's thread and run reads it on the
         * worker thread.
         */
        private volatile boolean stopRequested = false;
        private final SensorDispatcher dispatcher;
        private final Context context;

        SensorWorker(Context context, SensorDispatcher dispatcher) {
            super("SensorEventProcessor");
            this.context = context;
            this.dispatcher = dispatcher;
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // The loop has no wait to break, so this flag, not the thread interrupt, is what ends
            // run.
            stopRequested = true;
        }

        @Override
        public void run() {
            // The loop polls with no sleep, calling updateRotationMatrix again whenever it returns
            // false.
            while (!stopRequested) {
                if (updateRotationMatrix()) {
                    // orientation matrix: rotated by 90 degrees around the x axis
                    Matrix.setRotateM(axisRotation, 0, 90, 1, 0, 0);
                    // Orientation is rotationMatrix times a 90-degree x rotation, so the x turn is
                    // applied on the right-hand side.
                    Matrix.multiplyMM(remappedMatrix, 0, rotationMatrix, 0, axisRotation, 0);
                    dispatcher.dispatchOrientation(remappedMatrix);

                    // rotation matrix: rotated by 180 degrees around the x axis
                    Matrix.setRotateM(axisRotation, 0, 180.0f, 1.0f, 0.0f, 0.0f);
                    Matrix.multiplyMM(remappedMatrix, 0, axisRotation, 0, rotationMatrix, 0);
                    // remappedMatrix is reused for both dispatches and overwritten on each pass,
                    // so a listener must copy it to keep its values.
                    if (!CameraUtils.isLandscapeDevice(context)) {
                        Matrix.setRotateM(axisRotation, 0, -90, 0, 0, 1);
                        // multiplyMM's result must not overlap an operand, so it goes through
                        // turnedMatrix.
                        Matrix.multiplyMM(turnedMatrix, 0, axisRotation, 0, remappedMatrix, 0);
                        System.arraycopy(turnedMatrix, 0, remappedMatrix, 0, 16);
                    }
                    dispatcher.dispatchRotation(remappedMatrix);

                    // Once the render loop has stopped, the thread ends after this dispatch; the
                    // sensors stay registered but get no worker loop until a stop and start build
                    // a new worker.
                    if (!RenderLoopController.INSTANCE.isRunning()) {
                        return;
                    }
                }
            }
        }

        abstract boolean updateRotationMatrix();
    }

    void start() {
        // A new thread is created on each start, since a finished Thread can't be started again.
        worker = createWorker(context, dispatcher);
        worker.start();
        registerListeners();
    }

    void stop() {
        // Listeners go first, so no new readings arrive while the worker is shutting down.
        unregisterListeners();
        if (worker != null) {
            worker.interrupt();
            try {
                // Blocks the calling thread until run sees stopRequested and returns.
                worker.join();
            } catch (InterruptedException e) {
                Log.e("SensorInstanceManager", "Stopping the SensorWorker was interrupted.", e);
                // Restores the interrupt flag that catching the exception cleared, and the worker
                // is still dropped below.
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }
}
