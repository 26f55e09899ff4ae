// Stand-in for the Beacon of the Estimote beacon SDK (com.estimote.sdk), not served: one beacon
// heard in a ranging cycle, with its identity and its signal strength.
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;

    public Beacon(UUID proximityUUID, int major, int minor, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /** Signal strength in dBm: the higher, the nearer. */
    public int getRssi() {
        return rssi;
    }
}
