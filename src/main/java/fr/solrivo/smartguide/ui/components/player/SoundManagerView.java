/*
 * Opens a volume slider in a popup anchored under the player's volume button. init wires the
 * button to open or close the popup. Each opening builds a new SeekBar sized to the current
 * stream's maximum and registers an observer of system settings. Dismissing the popup unregisters
 * that observer and clears the slider and popup fields. setStreamType switches the stream that the
 * slider reads and writes, even while the slider is open, and destroy closes the popup and
 * detaches the button.
 */
package fr.solrivo.smartguide.ui.components.player;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * Volume control of the audio player: a tap on the volume button opens a slider set to the
 * volume of the player's stream. Moving it changes that volume, and it follows the hardware keys
 * while open.
 */
public class SoundManagerView {

    private final Context context;
    private final View volumeButton;
    private final AudioManager audioManager;
    /**
     * The stream the slider reads and writes; it is changed only through setStreamType.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private PopupWindow popup;
    private SeekBar seekBar;
    /**
     * Runs on the main thread, so it may touch the slider. On any change under the system settings
     * it reloads the slider from the stream's current volume, which keeps the slider in step with
     * changes made elsewhere while the popup is open.
     */
    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (seekBar != null) {
                seekBar.setProgress(audioManager.getStreamVolume(streamType));
            }
        }
    };

    /**
     * @param assetManager the session's assets (the button and the slider use the system look)
     */
    public SoundManagerView(Context context, SMAAssetManager assetManager, View volumeButton) {
        this.context = context;
        this.volumeButton = volumeButton;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void init() {
        // With a null button the control stays inactive and no popup can be opened.
        if (volumeButton != null) {
            volumeButton.setVisibility(View.VISIBLE);
            if (volumeButton instanceof ImageView) {
                ((ImageView) volumeButton).setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            }
            volumeButton.setOnClickListener(v -> {
                // A second tap on the button closes the open popup instead of stacking a new one.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    showVolume();
                }
            });
        }
    }

    /**
     * @param streamType AudioManager.STREAM_MUSIC or STREAM_VOICE_CALL, the player's stream
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
        if (seekBar != null) {
            // Max is set before progress, because a progress above the old maximum would be
            // clamped.
            seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
            seekBar.setProgress(audioManager.getStreamVolume(streamType));
        }
    }

    public void destroy() {
        // Dismissing also runs the dismiss listener, which unregisters the volume observer.
        if (popup != null) {
            popup.dismiss();
        }
        if (volumeButton != null) {
            volumeButton.setOnClickListener(null);
        }
    }

    private void showVolume() {
        seekBar = new SeekBar(context);
        seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
        seekBar.setProgress(audioManager.getStreamVolume(streamType));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are written back, so progress set by the observer or by
                // setStreamType does not call setStreamVolume again. Flags 0 change the volume
                // without showing the system volume panel.
                if (fromUser) {
                    audioManager.setStreamVolume(streamType, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
        seekBar.setPadding(padding, padding, padding, padding);
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics()));

        // The popup is focusable and 200 dp wide; because outside touches are allowed, a tap
        // outside closes it.
        popup = new PopupWindow(seekBar, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // Clearing the fields lets the button's next tap, and the observer, see that no slider is
        // open.
        popup.setOnDismissListener(() -> {
            context.getContentResolver().unregisterContentObserver(volumeObserver);
            seekBar = null;
            popup = null;
        });
        // Registered with descendants, so a change under any system setting URI reaches the
        // observer.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        popup.showAsDropDown(volumeButton);
    }
}
