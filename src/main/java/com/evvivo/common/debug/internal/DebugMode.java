package com.evvivo.common.debug.internal;

/**
 * Switch for the SDK's debug mode, off unless set.
 */
public final class DebugMode {

    private static volatile boolean enabled;

    private DebugMode() {
    }

    public static void setEnabled(boolean enabled) {
        DebugMode.enabled = enabled;
    }
}
