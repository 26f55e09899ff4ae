package com.evvivo.common.plugins;

/**
 * Access to the engine's plugins.
 */
public interface PluginManager {
}
