package fr.solrivo.smartguide.utils.packages.manager

import android.app.Dialog
import android.view.View
import android.widget.TextView
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.ui.components.dialog.SMADialogListener
import fr.solrivo.smartguide.ui.components.list.SMADataView
import fr.solrivo.smartguide.ui.components.list.SMAListListener
import fr.solrivo.smartguide.ui.components.list.SMAListView

/**
 * Fills dialog_language_choice with the package languages; a tap reports the language to the
 * manager's language listener and closes the dialog.
 */
internal class LanguageChoiceDialogListener(private val manager: SMAPackageListManager,
                                            private val dataViews: ArrayList<SMADataView>) : SMADialogListener {

    override fun onCreate(dialog: Dialog) {
        dialog.findViewById<SMAListView>(R.id.list)?.initData(1, dataViews, object : SMAListListener {
            override fun onBindViewHolder(itemView: View, dataView: SMADataView) {
                itemView.findViewById<TextView>(R.id.row_title)?.text = dataView.title
                itemView.setOnClickListener {
                    manager.languageSelectionListener?.onLanguageSelected(dataView.title)
                    dialog.dismiss()
                }
            }
        })
    }
}
