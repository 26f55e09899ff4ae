package fr.solrivo.smartguide.utils.evvivo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the AR view for a frame at a fixed rate between start and stop.
 */
public class Driver {

    private final CustomSurfaceView view;
    private final int framesPerSecond;
    private Timer timer;

    public Driver(CustomSurfaceView view, int framesPerSecond) {
        this.view = view;
        this.framesPerSecond = framesPerSecond;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("ArDriver", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                view.requestRender();
            }
        }, 0, 1000 / framesPerSecond);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
