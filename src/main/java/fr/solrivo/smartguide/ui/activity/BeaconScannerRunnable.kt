package fr.solrivo.smartguide.ui.activity

import fr.solrivo.smartguide.application.Constants
import fr.solrivo.smartguide.utils.beacons.EstimoteProximity
import fr.solrivo.smartguide.utils.beacons.EstimoteStandard

/**
 * Lance la détection des beacons avec le SDK choisi par MainActivity (beaconSdk) : 1, le SDK
 * standard, une seule fois tant que oldSdkBeaconScanStarted reste levé ; 2, le SDK Proximity.
 */
class BeaconScannerRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        if (activity.beaconSdk == Constants.Beacon.ESTIMOTE_STANDARD_SDK) {
            if (!activity.oldSdkBeaconScanStarted) {
                activity.oldSdkBeaconScanStarted = true
                EstimoteStandard().init(activity, activity.beaconInterface)
            }
        } else {
            EstimoteProximity(activity).start()
        }
    }
}
