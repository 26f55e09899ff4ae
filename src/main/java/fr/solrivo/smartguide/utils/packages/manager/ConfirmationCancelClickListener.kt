package fr.solrivo.smartguide.utils.packages.manager

import android.app.Dialog
import android.view.View

/**
 * Bouton pour annuler la confirmation de téléchargement
 *
 * @property owner Référence vers l'objet parent
 * @property dialog La dialog parent
 */
internal class ConfirmationCancelClickListener internal constructor(private val owner: ConfirmationDialogListener,
                                                                    /**
                                                           * Référence vers le dialog parent
                                                           */
                                                           private val dialog: Dialog) : View.OnClickListener {
    /**
     * Reports the cancel before closing the dialog. packageGuid must be non-null, or the !!
     * throws.
     */
    override fun onClick(v: View) {
        owner.manager.packageListener?.onUpdateCancel(owner.packageGuid!!)
        dialog.cancel()
    }

}
