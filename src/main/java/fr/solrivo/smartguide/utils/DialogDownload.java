/*
 * Shows a modal dialog that downloads a package from a URL and unzips it, with progress shown as a
 * percentage in a donut ring. init runs when the dialog is attached to its window, so the public
 * style fields, button labels and DOWNLOAD_INDEX must be set before show(). startDownload hands a
 * listener to the SMAPackageManager singleton, and the status values it reports update the text,
 * the ring and the Retry/Cancel buttons. When unzipping succeeds, the dialog clears the zip
 * folder, notifies its DialogDownloadListener with the package name and cancels itself. Touches
 * outside are disabled and back presses are ignored, so the dialog closes only through Cancel or
 * success.
 */
package fr.solrivo.smartguide.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.utils.packages.manager.PackageStatus;
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageListener;
import fr.solrivo.smartguide.utils.packages.manager.SMAPackageManager;

import java.io.File;

public class DialogDownload extends Dialog {


    private String TAG = DialogDownload.class.getSimpleName();
    protected TextView textView;
    protected DonutProgress progressBar;
    protected Button btnCancel;
    protected Button btnRetry;

    // Style
    public String MAIN_COLOR_SELECTED = "#888888";
    public String MAIN_COLOR = "#555555";
    public String PROGRESS_COLOR_FINISHED     = "#000000";
    public String PROGRESS_COLOR_UNFINISHED   = "#dddddd";
    public String FONT_TEXT                 = "";
    public String COLOR_TEXT               = "#555555";

    /**
     * When non-null, the value is shown in the downloadIndex view, which is made visible; when
     * null, that view is left untouched.
     */
    public String DOWNLOAD_INDEX;

    // message button
    public String cancelMessageButton = "CANCEL";
    public String retryMessageButton = "RETRY";

    protected SMAPackageManager packageManager;

    protected SMAAssetManager assetManager;
    protected Context context;
    protected String url;
    protected String packageName;

    protected DialogDownloadListener dialogDownloadListener;


    public DialogDownload(Context context, String url, SMAAssetManager assetManager, String packageName) {
        super(context);
        this.packageName = packageName;
        this.assetManager = assetManager;
        this.context = context;
        this.url = url;
        // Must come before the later setContentView call in init, because window features cannot
        // be requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each time the dialog is attached, the views are re-initialised and a new download
        // starts.
        init();
    }

    public interface DialogDownloadListener {
        /**
         * Called once per successful unzip, before the dialog cancels itself.
         */
        void onFinishTask(String packageName);
    }

    protected void init() {
        setContentView(R.layout.dialog_download);

        setCanceledOnTouchOutside(false);

        // Init views
        textView = findViewById(R.id.dialog_text);
        textView.setTypeface(assetManager.getTypeFace(FONT_TEXT));
        progressBar = findViewById(R.id.donut_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setText("0%");
        progressBar.setTextColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
        progressBar.setFinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_FINISHED));
        progressBar.setUnfinishedStrokeColor(Color.parseColor(PROGRESS_COLOR_UNFINISHED));

        // init button Cancel
        btnCancel = findViewById(R.id.dialog_button_cancel);
        // Both buttons stay hidden until a failed, paused or unzip-failed status shows them.
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText(cancelMessageButton);
        btnCancel.setTextColor(assetManager.getStateListColor().focused(MAIN_COLOR_SELECTED).pressed(MAIN_COLOR_SELECTED).inverse(MAIN_COLOR));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDownload.this.cancel();
            }
        });
        // init button Retry
        btnRetry = findViewById(R.id.dialog_button_retry);
        btnRetry.setVisibility(View.GONE);
        btnRetry.setText(retryMessageButton);
        btnRetry.setTextColor(assetManager.getStateListColor().focused(MAIN_COLOR_SELECTED).pressed(MAIN_COLOR_SELECTED).inverse(MAIN_COLOR));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh download request and hides Retry; Cancel stays visible.
                startDownload();
                btnRetry.setVisibility(View.GONE);
            }
        });
        if (DOWNLOAD_INDEX != null) {
            TextView downloadIndexTextView = findViewById(R.id.downloadIndex);
            downloadIndexTextView.setVisibility(View.VISIBLE);
            downloadIndexTextView.setText(DOWNLOAD_INDEX);
        }

        startDownload();
    }


    protected void startDownload() {
        // The singleton is fetched again on each start using the dialog's context, and it is kept
        // so the success branch can clear the zip folder.
        packageManager = SMAPackageManager.getInstance(context);
        packageManager.downloadUnzipPackage(url, packageName, new SMAPackageListener() {
            @Override
            public void onReload() {

            }

            @Override
            public void onUpdateCancel(String options) {

            }

            @Override
            public void onProgress(int progress, File file, PackageStatus status) {

                // For example, progress = 42 gives the talkback label followed by ": 42%".
                String contentDescription = context.getString(R.string.ACCESSIBILITY_TALKBACK_DIALOG_DOWNLOAD) + ": " + progress + "%";

                // PENDING changes only the text. RUNNING and UNZIP_RUNNING both move the ring on
                // its 0–100 scale. FAILED, PAUSED and UNZIP_FAILED show the error text and both
                // buttons. Statuses not listed here are ignored.
                switch (status) {
                    case DOWNLOAD_PENDING:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case DOWNLOAD_RUNNING:
                        progressBar.setProgress(progress);
                        progressBar.setText(progress + "%");
                        progressBar.setContentDescription(contentDescription);
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case DOWNLOAD_FAILED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        btnRetry.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    case DOWNLOAD_PAUSED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        btnRetry.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                    case UNZIP_RUNNING:
                        progressBar.setProgress(progress);
                        progressBar.setText(progress + "%");
                        progressBar.setContentDescription(contentDescription);
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_LOADING));
                        break;
                    case UNZIP_SUCCESSFUL:
                        // Cleanup happens before notifying, and the listener runs before the
                        // dialog closes.
                        packageManager.clearZipFolder();
                        if (dialogDownloadListener != null) {
                            dialogDownloadListener.onFinishTask(packageName);
                        }
                        DialogDownload.this.cancel();
                        break;
                    case UNZIP_FAILED:
                        textView.setText(context.getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
                        btnRetry.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code) {

            }
        });
    }

    public void setDialogDownloadListener(DialogDownloadListener dialogDownloadListener) {
        this.dialogDownloadListener = dialogDownloadListener;
    }

    @Override
    public void onBackPressed(){
        // The back key is swallowed, so it never dismisses the dialog.
        return;
    }

}
