/*
 * Builds device orientation from the fused rotation-vector sensor. One listener copies each vector
 * into a worker thread, and the worker turns it into a 4x4 rotation matrix. The dispatcher picks
 * this manager when the device has a gyroscope. The base class orders registration and the worker
 * lifetime.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final class RotationVectorManager extends SensorInstanceManager {

    private static final String TAG = "RotationVectorManager";

    /**
     * At -1, the first reported accuracy other than -1 always reaches the dispatcher; the same
     * value twice in a row is dispatched once.
     */
    private int lastAccuracy = -1;

    private SensorEventListener rotationVectorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;
                dispatcher.dispatchAccuracyChanged(accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The vector is cloned so the worker keeps its own array, apart from the event object;
            // a null worker only logs.
            if (worker != null) {
                ((RotationVectorWorker) worker).setRotationVector(event.values.clone());
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }
    };

    RotationVectorManager(Context context, SensorDispatcher dispatcher) {
        super(context, dispatcher);
    }

    @Override
    protected SensorWorker createWorker(Context context, SensorDispatcher dispatcher) {
        return new RotationVectorWorker(context, dispatcher);
    }

    @Override
    protected void registerListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The rate comes from the dispatcher, the one shared by both manager kinds.
            sensorManager.registerListener(rotationVectorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), dispatcher.samplingRate);
        }
    }

    @Override
    protected void unregisterListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(rotationVectorListener);
        }
    }

    /**
     * Holds the latest rotation vector; unlike the compass worker, it does no filtering.
     */
    private static class RotationVectorWorker extends SensorWorker {

        private float[] rotationVector;

        private RotationVectorWorker(Context context, SensorDispatcher dispatcher) {
            super(context, dispatcher);
        }

        void setRotationVector(float[] rotationVector) {
            this.rotationVector = rotationVector;
        }

        @Override
        boolean updateRotationMatrix() {
            // True as soon as any vector has arrived, and from then on on every pass, even when no
            // new event came in since the last one.
            if (rotationVector != null) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                return true;
            } else {
                return false;
            }
        }
    }
}
