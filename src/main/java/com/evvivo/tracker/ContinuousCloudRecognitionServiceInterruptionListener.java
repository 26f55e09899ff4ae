/*
 * A callback for interruptions of continuous recognition, given an interval as an int.
 */
package com.evvivo.tracker;

public interface ContinuousCloudRecognitionServiceInterruptionListener {

    void onInterruption(int suggestedInterval);
}
