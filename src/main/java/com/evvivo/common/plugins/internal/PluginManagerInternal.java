package com.evvivo.common.plugins.internal;

import com.evvivo.common.plugins.PluginManager;

/**
 * Java side of the engine's plugin manager, reached through its native pointer.
 */
public class PluginManagerInternal implements PluginManager {

    private final long nativePtr;

    public PluginManagerInternal(long nativePtr) {
        this.nativePtr = nativePtr;
    }
}
