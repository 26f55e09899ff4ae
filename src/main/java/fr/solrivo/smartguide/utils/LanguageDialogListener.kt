package fr.solrivo.smartguide.utils

import android.app.Dialog
import android.view.View
import android.widget.TextView
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.ui.components.list.SMAListListener
import fr.solrivo.smartguide.ui.components.list.SMAListView

/**
 * Fills dialog_language_choice with the languages of the embedded applications; a tap launches
 * the application in that language. The dialog is kept in the manager, which dismisses it once
 * the launch succeeded.
 */
class LanguageDialogListener(private val manager: EmbeddedApplicationManager) : SMADialogListener {

    override fun onCreate(dialog: Dialog) {
        manager.languageDialog = dialog
        dialog.findViewById<SMAListView>(R.id.list)?.initData(1, manager.getDataViews(), object : SMAListListener {
            override fun onBindViewHolder(itemView: View, dataView: SMADataView) {
                itemView.findViewById<TextView>(R.id.row_title)?.text = dataView.title
                itemView.setOnClickListener { manager.launchLocalisedApp(dataView.title) }
            }
        })
    }
}
