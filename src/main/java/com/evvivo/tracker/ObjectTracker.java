/*
 * Declares an empty object tracker type with no members.
 */
package com.evvivo.tracker;

public interface ObjectTracker {

}
