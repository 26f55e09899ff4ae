package fr.solrivo.smartguide.utils.sensors;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear (proximity sensor), for playback on the
 * earpiece. Enabling and disabling are idempotent. Needs the WAKE_LOCK permission.
 */
public class ProximityWakeLock {

    private PowerManager.WakeLock wakeLock;

    public ProximityWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "app:proximity");
            wakeLock.setReferenceCounted(false);
        }
    }

    public void enableProximityWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
    }

    public void disableProximityWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
