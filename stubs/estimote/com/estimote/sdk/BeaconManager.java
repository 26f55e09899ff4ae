// Stand-in for the BeaconManager of the Estimote beacon SDK (com.estimote.sdk), a device's SDK that
// is not served: a plain stand-in with the members the app calls. connect() is ready at once; the
// beacons a host (or a test) delivers with deliverRangedBeacons reach the ranging listener of every
// connected manager, for each region it ranges.
package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static final List<BeaconManager> CONNECTED_MANAGERS = new CopyOnWriteArrayList<>();

    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    private volatile RangingListener rangingListener;

    public BeaconManager(Context context) {
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        CONNECTED_MANAGERS.add(this);
        callback.onServiceReady();
    }

    public void startRanging(Region region) {
        rangedRegions.add(region);
    }

    public void disconnect() {
        rangedRegions.clear();
        CONNECTED_MANAGERS.remove(this);
    }

    /**
     * One ranging cycle of the device: each ranged region gets the delivered beacons that lie in it,
     * possibly none. Call it on the main thread, as the SDK does.
     *
     * @return how many regions were told
     */
    public static int deliverRangedBeacons(List<Beacon> beacons) {
        int told = 0;
        for (BeaconManager manager : CONNECTED_MANAGERS) {
            for (Region region : manager.rangedRegions) {
                List<Beacon> inRegion = new ArrayList<>();
                for (Beacon beacon : beacons) {
                    if (region.contains(beacon)) inRegion.add(beacon);
                }
                if (manager.rangingListener != null) {
                    manager.rangingListener.onBeaconsDiscovered(region, inRegion);
                    told++;
                }
            }
        }
        return told;
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }
}
