package fr.solrivo.smartguide.ui.activity

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.beacon.Beacon
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.utils.StructureManager

import java.util.Date
import java.util.UUID

/**
 * Suit le beacon le plus proche pour MainActivity : le candidat devient valide après
 * secondInBeaconZone secondes dans sa zone, et son message est alors proposé dans beaconDialog.
 * Les écouteurs de beaconMapListenerList suivent chaque détection.
 */
class BeaconInterface(private val activity: MainActivity) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * @return Le beacon du contenu qui a cet identifiant, ou null. Sans minor, un beacon du contenu
     * est reconnu à son idx ; sans uuid ni major, il accepte ceux de la région.
     */
    fun findBeacon(proximityUUID: UUID?, major: Int, minor: Int): Beacon? {
        return AppContent.getInstance()?.beacons?.firstOrNull {
            (it.proximity_uuid == null || UUID.fromString(it.proximity_uuid) == proximityUUID) &&
                    (it.major == null || it.major == major) &&
                    (it.minor ?: it.idx) == minor
        }
    }

    /**
     * Le beacon le plus proche à ce cycle de détection, ou null hors de toute zone. Peut être
     * appelé depuis n'importe quel thread.
     */
    fun onBeaconRanged(beacon: Beacon?) {
        activity.runOnUiThread { updateBeacon(beacon) }
    }

    /**
     * Sortie de la zone d'un beacon : sans effet si un autre beacon est déjà le candidat.
     */
    fun onBeaconLeft(beacon: Beacon) {
        activity.runOnUiThread {
            if (activity.candidateBeacon == beacon) updateBeacon(null)
        }
    }

    private fun updateBeacon(beacon: Beacon?) {
        if (beacon == null) {
            // Quitter la zone arrête le suivi ; y revenir proposera de nouveau le message.
            activity.candidateBeacon = null
            activity.beaconZoneTimer = null
            activity.validBeacon = null
            ArrayList(activity.beaconMapListenerList).forEach { it.noBeaconDetected() }
            return
        }
        if (beacon != activity.candidateBeacon) {
            val beaconZoneTimer = Date()
            activity.candidateBeacon = beacon
            activity.beaconZoneTimer = beaconZoneTimer
            handler.postDelayed({ checkBeaconZone(beacon, beaconZoneTimer) }, activity.secondInBeaconZone * 1000L)
        }
        ArrayList(activity.beaconMapListenerList).forEach { it.onBeaconDetected(beacon) }
    }

    /**
     * Appelé secondInBeaconZone secondes après l'entrée dans la zone : le beacon devient valide
     * s'il est resté le candidat depuis.
     */
    private fun checkBeaconZone(beacon: Beacon, beaconZoneTimer: Date) {
        if (activity.isFinishing || activity.candidateBeacon != beacon ||
                activity.beaconZoneTimer !== beaconZoneTimer || activity.validBeacon == beacon) {
            return
        }
        activity.validBeacon = beacon
        showBeaconDialog(beacon)
    }

    private fun showBeaconDialog(beacon: Beacon) {
        activity.beaconDialog?.dismiss()
        activity.beaconDialog = SMADialog(activity).setCustomlayout(R.layout.dialog_1_button, object : SMADialogListener {
            override fun onCreate(dialog: Dialog) {
                dialog.findViewById<TextView>(R.id.dialogTitle)?.text = beacon.message_title
                dialog.findViewById<TextView>(R.id.dialog_message)?.text = beacon.message_text
                dialog.findViewById<Button>(R.id.dialog_button)?.apply {
                    text = beacon.button_text ?: activity.getString(R.string.WORDING_OK)
                    setOnClickListener {
                        dialog.dismiss()
                        openBeaconUrl(beacon)
                    }
                }
            }
        })
        activity.beaconDialog?.show()
    }

    /**
     * button_url est un POI du parcours du beacon, "poi://<idx>" comme dans les pages des contenus,
     * ou une adresse ouverte dans une page web.
     */
    private fun openBeaconUrl(beacon: Beacon) {
        val url = beacon.button_url
        if (url.isNullOrEmpty()) return
        val poiIdx = if (url.startsWith("poi://")) url.removePrefix("poi://").trimEnd('/').toIntOrNull() else null
        val poi = poiIdx?.let { AppContent.getInstance()?.getPOI(it) }
        if (poi != null) {
            activity.replaceFragment(StructureManager.getPOIViewController(activity, poi.title, poi.player_type, beacon.tour_idx, poi.idx))
        } else {
            activity.replaceFragment(StructureManager.getWebViewController(activity, url, beacon.message_title, false))
        }
    }
}
