package fr.solrivo.smartguide.utils.beacons

import com.estimote.proximity_sdk.api.EstimoteCloudCredentials
import com.estimote.proximity_sdk.api.ProximityObserverBuilder
import com.estimote.proximity_sdk.api.ProximityZoneBuilder

import fr.solrivo.smartguide.application.MainApp
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.ui.activity.MainActivity

/**
 * Détection par le SDK Proximity (beaconSdk 2), avec l'application Estimote Cloud de MainApp.
 * Chaque beacon du contenu est une zone proche dont le tag est son idx.
 */
class EstimoteProximity(private val activity: MainActivity) {

    fun start() {
        val proximityObserver = ProximityObserverBuilder(activity.applicationContext,
                EstimoteCloudCredentials(MainApp.estimoteAppId, MainApp.estimoteAppToken))
                .onError(EstimoteProximityErrorLogger)
                .build()

        val zones = AppContent.getInstance()?.beacons.orEmpty().map { beacon ->
            ProximityZoneBuilder()
                    .forTag(beacon.idx.toString())
                    .inNearRange()
                    .onEnter { activity.beaconInterface.onBeaconRanged(beacon) }
                    .onExit { activity.beaconInterface.onBeaconLeft(beacon) }
                    .build()
        }

        // Le handler est arrêté par MainActivity.onDestroy.
        activity.addProximityObserver(proximityObserver.startObserving(*zones.toTypedArray()))
    }
}
