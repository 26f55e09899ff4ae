package fr.solrivo.smartguide.utils.assets.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Tells whether a headset is plugged in, and reports when the audio is about to leave it for the
 * speaker (ACTION_AUDIO_BECOMING_NOISY, e.g. the headset is unplugged).
 */
public class HeadsetManager {

    public interface HeadSetListener {
        void onNoisy();
    }

    private final Context context;
    private final AudioManager audioManager;
    private BroadcastReceiver noisyReceiver;

    public HeadsetManager(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** True when a wired, USB or Bluetooth headset is among the audio outputs. */
    public boolean isHeadsetConnected() {
        if (audioManager == null) return false;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /** Replaces any listener registered before. */
    public void registerNoisyListener(final HeadSetListener listener) {
        unregisterNoisyListener();
        noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    listener.onNoisy();
                }
            }
        };
        context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /** Does nothing when no listener is registered. */
    public void unregisterNoisyListener() {
        if (noisyReceiver != null) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }
}
