/*
 * Turns the entry into a geofence into a two-button dialog that offers the POI named by the
 * geofence id. Ids that give no integer, POIs not in the content and a finishing activity end the
 * call without a dialog. The confirm button replaces the current fragment with the POI's screen,
 * and cancel only closes the dialog.
 */
package fr.solrivo.smartguide.ui.activity

import android.app.Dialog
import android.widget.Button
import android.widget.TextView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.ui.components.dialog.SMADialog
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.utils.StructureManager
import fr.solrivo.smartguide.utils.geofence.GeofenceManager

/**
 * À l'entrée dans la zone "poi:<idx>" d'un POI, propose d'ouvrir ce POI, dans le premier parcours
 * qui le contient.
 */
class GeofenceListenerImpl(private val activity: MainActivity) : GeofenceManager.GeofenceListener {

    override fun onGeofenceEnter(geofenceId: String) {
        // removePrefix leaves an id without the prefix unchanged, so "12" is also read as POI 12,
        // while "zone:3" stops here.
        val poiIdx = geofenceId.removePrefix("poi:").toIntOrNull() ?: return
        val poi = AppContent.getInstance()?.getPOI(poiIdx) ?: return
        if (activity.isFinishing) return

        SMADialog(activity).setCustomlayout(R.layout.dialog_2_buttons, object : SMADialogListener {
            override fun onCreate(dialog: Dialog) {
                dialog.findViewById<TextView>(R.id.dialog_message).text = poi.title
                dialog.findViewById<Button>(R.id.dialog_button).setOnClickListener {
                    dialog.dismiss()
                    // The tour is looked up only on tap; a POI that is in no tour opens with tour
                    // 0.
                    val tourIdx = AppContent.getInstance()?.tours?.firstOrNull { it.pois_idx.contains(poi.idx) }?.idx ?: 0
                    activity.replaceFragment(StructureManager.getPOIViewController(activity, poi.title, poi.player_type, tourIdx, poi.idx))
                }
                dialog.findViewById<Button>(R.id.dialog_button_cancel).setOnClickListener { dialog.cancel() }
            }
        }).show()
    }
}
