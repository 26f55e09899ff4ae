package com.evvivo.common.services.sensors.internal;

/**
 * Smooths sensor samples: each call moves the output the given percentage of the way towards the
 * input. The state is the output array itself, so one filter serves several sensors.
 */
final class LowPassFilter {

    private final float alpha;

    LowPassFilter(int percent) {
        this.alpha = percent / 100f;
    }

    void filter(float[] input, float[] output) {
        for (int i = 0; i < output.length && i < input.length; i++) {
            output[i] += alpha * (input[i] - output[i]);
        }
    }
}
