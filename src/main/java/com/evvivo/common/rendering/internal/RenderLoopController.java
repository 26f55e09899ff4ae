package com.evvivo.common.rendering.internal;

/**
 * Whether a render loop is running, i.e. the rendering is resumed.
 */
public enum RenderLoopController {
    INSTANCE;

    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
