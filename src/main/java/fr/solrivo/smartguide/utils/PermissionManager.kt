/*
 * Answers two device checks for callers: whether the given context holds fine location permission,
 * and whether a default Bluetooth adapter exists and is switched on.
 */
package fr.solrivo.smartguide.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionManager {

    /**
     * A permission that was denied or never requested gives false, because only PERMISSION_GRANTED
     * counts.
     */
    @JvmStatic
    fun isAccessFineGranted(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** True when the device has Bluetooth and it is on. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isBluetoothEnable(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
}
