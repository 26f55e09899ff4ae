// Stand-in for the Estimote Proximity SDK (com.estimote.proximity_sdk), a device's SDK that is not
// served: a zone around the beacons of a tag. The observed zones are reached by a host (or a test)
// through deliverEnter and deliverExit, the device's part.
package com.estimote.proximity_sdk.api;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityZone {

    private static final List<ProximityZone> OBSERVED_ZONES = new CopyOnWriteArrayList<>();

    private final String tag;
    private final Function1<? super ProximityZoneContext, Unit> onEnter;
    private final Function1<? super ProximityZoneContext, Unit> onExit;

    ProximityZone(String tag, Function1<? super ProximityZoneContext, Unit> onEnter, Function1<? super ProximityZoneContext, Unit> onExit) {
        this.tag = tag;
        this.onEnter = onEnter;
        this.onExit = onExit;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The device comes near a beacon of this tag.
     *
     * @return how many observed zones were told
     */
    public static int deliverEnter(String tag) {
        int told = 0;
        for (ProximityZone zone : OBSERVED_ZONES) {
            if (zone.tag.equals(tag) && zone.onEnter != null) {
                zone.onEnter.invoke(new ProximityZoneContext(tag));
                told++;
            }
        }
        return told;
    }

    /**
     * The device moves away from the beacons of this tag.
     *
     * @return how many observed zones were told
     */
    public static int deliverExit(String tag) {
        int told = 0;
        for (ProximityZone zone : OBSERVED_ZONES) {
            if (zone.tag.equals(tag) && zone.onExit != null) {
                zone.onExit.invoke(new ProximityZoneContext(tag));
                told++;
            }
        }
        return told;
    }

    static class Observer implements ProximityObserver {
        @Override
        public Handler startObserving(ProximityZone... zones) {
            final List<ProximityZone> observed = Arrays.asList(zones);
            OBSERVED_ZONES.addAll(observed);
            return () -> OBSERVED_ZONES.removeAll(observed);
        }
    }
}
