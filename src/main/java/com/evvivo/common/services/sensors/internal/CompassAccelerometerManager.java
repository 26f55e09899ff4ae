/*
 * Builds device orientation from the magnetometer and the accelerometer. Two Android sensor
 * listeners copy each new reading into a worker thread. The worker runs both readings through a
 * low-pass filter and turns them into a 4x4 rotation matrix. The base SensorInstanceManager
 * decides when listeners are registered and when the worker starts or stops, and the
 * SensorDispatcher receives accuracy changes and sampling rate requests.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final class CompassAccelerometerManager extends SensorInstanceManager {

    private static final String TAG = "CompassAccelerometerMng";

    /**
     * Starts at -1, so the first reported accuracy other than -1 is always dispatched, and repeats
     * of the same value are dropped.
     */
    private int lastAccuracy = -1;

    private SensorEventListener magneticFieldListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Only this listener reports accuracy, so a change seen by the magnetometer alone
            // reaches the dispatcher once per distinct value.
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;
                dispatcher.dispatchAccuracyChanged(accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The base start creates the worker before it registers listeners, and stop
            // unregisters before it clears the worker; this check covers events that arrive
            // outside that window.
            if (worker != null) {
                ((AccelerometerCompassWorker) worker).setMagneticValues(event.values.clone());
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }
    };

    /**
     * Keeps the latest accelerometer reading for the worker; its accuracy callbacks are ignored.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // accuracy changes are reported by the magnetic field listener only
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The values array is cloned so the worker keeps its own copy, apart from the
            // SensorEvent object the framework delivered.
            if (worker != null) {
                ((AccelerometerCompassWorker) worker).setAccelerometerValues(event.values.clone());
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }
    };

    CompassAccelerometerManager(Context context, SensorDispatcher dispatcher) {
        super(context, dispatcher);
    }

    @Override
    protected SensorWorker createWorker(Context context, SensorDispatcher dispatcher) {
        return new AccelerometerCompassWorker(context, dispatcher);
    }

    @Override
    protected void registerListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If the sensor service is unavailable, nothing is registered and the worker never gets
        // readings, so updateRotationMatrix keeps returning false.
        if (sensorManager != null) {
            // Both sensors are sampled at the dispatcher's rate.
            sensorManager.registerListener(magneticFieldListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), dispatcher.samplingRate);
            sensorManager.registerListener(accelerometerListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), dispatcher.samplingRate);
        }
    }

    @Override
    protected void unregisterListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Each listener is unregistered on its own, matching the two registrations above.
            sensorManager.unregisterListener(magneticFieldListener);
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    /**
     * Holds the latest raw readings set from the sensor callbacks, and turns them into
     * rotationMatrix whenever the base run loop asks.
     */
    private static class AccelerometerCompassWorker extends SensorWorker {

        private float[] accelerometerValues;
        private float[] magneticValues;
        private final float[] inclinationMatrix = new float[16];

        /**
         * Static, so every worker instance shares this one filter object.
         */
        private static final LowPassFilter lowPassFilter = new LowPassFilter(25);
        private float[] filteredAccelerometer = new float[3];
        private float[] filteredMagnetic = new float[3];

        AccelerometerCompassWorker(Context context, SensorDispatcher dispatcher) {
            super(context, dispatcher);
        }

        void setAccelerometerValues(float[] values) {
            accelerometerValues = values;
        }

        void setMagneticValues(float[] values) {
            magneticValues = values;
        }

        @Override
        boolean updateRotationMatrix() {
            // Returns false until each sensor has reported at least once, for example after a
            // magnetometer event but before the first accelerometer event.
            if (accelerometerValues != null && magneticValues != null) {
                lowPassFilter.filter(accelerometerValues, filteredAccelerometer);
                lowPassFilter.filter(magneticValues, filteredMagnetic);
                // False when the matrix cannot be computed (free fall, strong magnetic disturbance).
                return SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, filteredAccelerometer, filteredMagnetic);
            } else {
                // The base loop skips dispatching on false and polls again.
                return false;
            }
        }


    }
}
