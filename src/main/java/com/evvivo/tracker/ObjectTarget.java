/*
 * Public type with no members, so code can only pass references to it.
 */
package com.evvivo.tracker;

public interface ObjectTarget {
}
