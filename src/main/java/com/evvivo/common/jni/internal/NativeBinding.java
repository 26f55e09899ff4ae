package com.evvivo.common.jni.internal;

/**
 * A Java object with a native counterpart, whose pointer native code writes into the object.
 */
public interface NativeBinding {

    void createNative();

    void destroyNative();

    long getNativePtr();
}
