/*
 * Drives a view that draws on request by scheduling requestRender on a background timer. onResume
 * starts the timer, a second onResume does nothing, and onPause cancels the timer.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.rendering.RenderSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the SDK's view for a frame at a fixed rate while resumed.
 */
public class RenderingManager {

    private final RenderSurfaceView view;
    private final int framesPerSecond;
    private Timer timer;

    public RenderingManager(RenderSurfaceView view, int framesPerSecond) {
        this.view = view;
        this.framesPerSecond = framesPerSecond;
    }

    public synchronized void onResume() {
        if (timer != null) {
            return;
        }
        // A daemon thread, so the timer never keeps the process alive by itself.
        timer = new Timer("RenderingManager", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                view.requestRender();
            }
        }, 0, 1000 / framesPerSecond);
    }

    public synchronized void onPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
