package com.evvivo.common.tracking;

/**
 * A target's area in the camera frame (deprecated API).
 */
public class Rectangle {
}
