package fr.solrivo.smartguide.utils.beacons

import com.estimote.sdk.Beacon
import com.estimote.sdk.BeaconManager
import com.estimote.sdk.Region

/**
 * Reçoit chaque cycle de détection du SDK standard et transmet le beacon du contenu le plus proche,
 * celui dont le signal est le plus fort, ou null quand aucun beacon du contenu n'est capté.
 */
class EstimoteRangingListener(private val beaconInterface: BeaconInterface) : BeaconManager.RangingListener {

    override fun onBeaconsDiscovered(region: Region, beacons: List<Beacon>) {
        val nearestBeacon = beacons.sortedByDescending { it.rssi }
                .mapNotNull { beaconInterface.findBeacon(it.proximityUUID, it.major, it.minor) }
                .firstOrNull()
        beaconInterface.onBeaconRanged(nearestBeacon)
    }
}
