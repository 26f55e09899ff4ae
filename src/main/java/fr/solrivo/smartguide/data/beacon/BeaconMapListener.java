package fr.solrivo.smartguide.data.beacon;

/**
 * Told by MainActivity which beacon the visitor stands near.
 */
public interface BeaconMapListener {
    void onBeaconDetected(Beacon beacon);

    void noBeaconDetected();
}
