/*
 * Starts Estimote beacon ranging for the main activity. It builds a BeaconManager, stores it on
 * the context, which must be a MainActivity or the cast throws, sets scan periods, and registers a
 * ranging listener that reports to the given BeaconInterface. It connects only when the app
 * content lists at least one beacon.
 */
package fr.solrivo.smartguide.utils.beacons

import android.content.Context
import com.estimote.sdk.BeaconManager
import com.estimote.sdk.Region
import fr.solrivo.smartguide.data.beacon.Beacon
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.ui.activity.MainActivity
import java.util.UUID

class EstimoteStandard {

    fun init(activityContext: Context, beaconInterface: BeaconInterface) {
        val beaconManager = BeaconManager(activityContext)

        (activityContext as MainActivity).beaconManager = beaconManager

        beaconManager.setBackgroundScanPeriod(500, 2000)

        beaconManager.setForegroundScanPeriod(500, 2000)


        beaconManager.setRangingListener(EstimoteRangingListener(beaconInterface))

        // check if ibeacons exist in the current package
        if(AppContent.getInstance()?.beacons != null && AppContent.getInstance()?.beacons!!.isNotEmpty()) {

            // The region comes from the first listed beacon only, and its null minor lets it match
            // every minor under that UUID and major.
            val beaconRegion = Region(
                    "BEACON_REGION",
                    UUID.fromString(AppContent.getInstance()?.beacons?.get(0)?.proximity_uuid),
                    AppContent.getInstance()?.beacons?.get(0)?.major,
                    null)

            beaconManager.connect(EstimoteConnectCallback(beaconManager, beaconRegion))
        }
    }
}
