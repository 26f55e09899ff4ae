package com.evvivo.util.internal;

import com.evvivo.common.util.SDKBuildInformation;

/**
 * Build information read from the native engine.
 */
public class NativeSDKBuildInformationInternal implements SDKBuildInformation {

    public native String getSDKVersion();
}
