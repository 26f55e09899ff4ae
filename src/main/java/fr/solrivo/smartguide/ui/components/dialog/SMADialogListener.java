package fr.solrivo.smartguide.ui.components.dialog;

import android.app.Dialog;

/**
 * Fills an {@link SMADialog} once its custom layout is set as content view.
 */
public interface SMADialogListener {

    /**
     * Called from the dialog's onCreate, right after setContentView, so findViewById works here.
     */
    void onCreate(Dialog dialog);
}
