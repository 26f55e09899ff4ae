package fr.solrivo.smartguide.utils.geofence

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Géorepérage sur les positions du LocationManager : chaque zone est un cercle, signalé aux
 * écouteurs quand une position passe de l'extérieur à l'intérieur de son rayon (aussi à la
 * première position reçue dans la zone). Une seule instance suit les positions à la fois, la
 * dernière initialisée.
 *
 * La permission ACCESS_FINE_LOCATION doit être accordée avant init().
 */
class GeofenceManager(private val activity: Activity) : LocationListener {

    interface GeofenceListener {
        fun onGeofenceEnter(geofenceId: String)
    }

    private class Geofence(val id: String, val latitude: Double, val longitude: Double, val radius: Float) {
        var inside = false
    }

    private val geofences = ArrayList<Geofence>()

    /**
     * @param id L'identifiant rendu aux écouteurs, comme "poi:12"
     * @param radius Le rayon en mètres
     */
    fun addGeofenceEnter(id: String, latitude: Double, longitude: Double, radius: Number) {
        geofences.add(Geofence(id, latitude, longitude, radius.toFloat()))
    }

    fun addGeofenceListener(geofenceListener: GeofenceListener) {
        geofenceListenerList.add(geofenceListener)
    }

    /**
     * Commence à suivre les positions GPS et réseau, à la place de l'instance précédente.
     */
    fun init() {
        activeManager?.stop()
        activeManager = this
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (provider in locationManager.allProviders) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper())
            }
        }
    }

    private fun stop() {
        (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        val distance = FloatArray(1)
        for (geofence in geofences) {
            Location.distanceBetween(location.latitude, location.longitude, geofence.latitude, geofence.longitude, distance)
            val inside = distance[0] <= geofence.radius
            if (inside && !geofence.inside) {
                ArrayList(geofenceListenerList).forEach { it.onGeofenceEnter(geofence.id) }
            }
            geofence.inside = inside
        }
    }

    // Sans implémentation par défaut avant Android 10 / 11.
    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    @Deprecated("Deprecated in Android")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    companion object {
        private const val MIN_TIME_MS = 5000L
        private const val MIN_DISTANCE_M = 5f

        private var activeManager: GeofenceManager? = null

        /**
         * Les écouteurs des entrées dans les zones, communs à toutes les instances.
         */
        @JvmStatic
        val geofenceListenerList: ArrayList<GeofenceListener> = ArrayList()
    }
}
