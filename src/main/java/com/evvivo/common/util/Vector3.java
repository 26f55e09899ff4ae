package com.evvivo.common.util;

/**
 * Native code creates these; a missing component is null.
 */
public class Vector3<T> {

    public T x;
    public T y;
    public T z;
}
