package fr.solrivo.smartguide.utils.beacons

import com.estimote.sdk.BeaconManager
import com.estimote.sdk.Region

/**
 * Lance la détection de la région dès que le service du SDK standard est prêt.
 */
class EstimoteConnectCallback(private val beaconManager: BeaconManager, private val region: Region) : BeaconManager.ServiceReadyCallback {

    override fun onServiceReady() {
        beaconManager.startRanging(region)
    }
}
