package com.evvivo.common.rendering;

/**
 * Rendering options of the startup configuration.
 */
public final class RenderSettings {

    private RenderSettings() {
    }

    /**
     * Native code receives the ordinal.
     */
    public enum RenderingAPI {
        OPENGL_ES_2
    }
}
