package com.evvivo.tracker;

public enum InstantTrackingState {
    /**
     * The tracker is initializing.
     */
    Initializing(0),

    /**
     * The tracker is tracking.
     */
    Tracking(1);

    /**
     * An explicit integer, 0 or 1, independent of ordinal(). Keep these values stable if constants
     * are reordered.
     */
    private final int value;

    InstantTrackingState(int value) {
        this.value = value;
    }

    /**
     * Integer value representing the enum
     * @return integer value
     */
    public int getValue() {return value;}
}
