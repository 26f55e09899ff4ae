package fr.solrivo.smartguide.utils.packages.manager

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener

/**
 * Fills dialog_2_buttons to confirm a package download: OK starts the download dialog, cancel
 * reports the cancel (ConfirmationCancelClickListener).
 *
 * @property update true when an installed package is being updated
 */
internal class ConfirmationDialogListener(internal val manager: SMAPackageListManager,
                                          private val message: String,
                                          internal val update: Boolean,
                                          internal val packageGuid: String?,
                                          private val url: String,
                                          private val packageId: String) : SMADialogListener {

    override fun onCreate(dialog: Dialog) {
        dialog.findViewById<TextView>(R.id.dialog_message)?.text = message
        dialog.findViewById<Button>(R.id.dialog_button)?.setOnClickListener {
            dialog.dismiss()
            manager.startDialogDownloadPackage(url, packageId)
        }
        dialog.findViewById<Button>(R.id.dialog_button_cancel)?.setOnClickListener(ConfirmationCancelClickListener(this, dialog))
    }
}
