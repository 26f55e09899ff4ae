package fr.solrivo.smartguide.data.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * beacon_region.json: the region scanned when the content lists no beacons. Its uuid and major
 * apply to the first beacon only.
 */
public class BeaconRegion {
    public String proximity_uuid;
    public Integer major;
    public List<Beacon> beacons = new ArrayList<>();
}
