/*
 * A generic, mutable pair of x and y with public fields.
 */
package com.evvivo.common.util;

public class Vector2<T> {

    public T x;
    public T y;
}
