/*
 * Layout and receiver must be set before the dialog is first shown, because onCreate reads them
 * then. Each setCustomlayout overload clears the other's receiver, so only the last call counts
 * and at most one receiver runs.
 */
package fr.solrivo.smartguide.ui.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;

/**
 * Dialog built with chained calls: the custom layout becomes the whole content and a listener or
 * callback fills it when the dialog is created.
 */
public class SMADialog extends Dialog {

    @LayoutRes
    private int layout;
    private SMADialogListener listener;
    private LayoutInflaterCallBack callBack;

    /**
     * Receives the dialog and the root of its inflated layout.
     */
    public interface LayoutInflaterCallBack {
        void layoutInflated(SMADialog dialog, View view);
    }

    public SMADialog(Context context) {
        super(context);
    }

    public SMADialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public SMADialog cancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public SMADialog setCustomlayout(@LayoutRes int layout, SMADialogListener listener) {
        this.layout = layout;
        this.listener = listener;
        this.callBack = null;
        return this;
    }

    public SMADialog setCustomlayout(@LayoutRes int layout, LayoutInflaterCallBack callBack) {
        this.layout = layout;
        this.callBack = callBack;
        this.listener = null;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before any content is set, so this stays above
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero means no setCustomlayout call was made, so the dialog stays empty and no receiver
        // is called.
        if (layout == 0) {
            return;
        }
        // With a null parent, the root's own layout_ attributes are ignored, so the window decides
        // its size.
        View root = LayoutInflater.from(getContext()).inflate(layout, null);
        setContentView(root);
        if (listener != null) {
            listener.onCreate(this);
        } else if (callBack != null) {
            callBack.layoutInflated(this, root);
        }
    }
}
