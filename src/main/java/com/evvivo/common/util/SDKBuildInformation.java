package com.evvivo.common.util;

/**
 * Build information about the SDK.
 */
public interface SDKBuildInformation {
}
