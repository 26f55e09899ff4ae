package fr.solrivo.smartguide.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

import androidx.core.content.ContextCompat

/**
 * [MapFragment]'s calibrated map (three calibration points) with the visitor's position from the
 * platform LocationManager, drawn as one more pin over the tour's pins.
 */
class MapGPSFragment : MapFragment(), LocationListener {

    private var locationManager: LocationManager? = null
    private var lastLocation: Location? = null

    override fun onResume() {
        super.onResume()
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        locationManager?.removeUpdates(this)
    }

    private fun startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            return
        }
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        for (provider in manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 1000L, 1f, this)
            manager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed) {
            startLocationUpdates()
        }
    }

    override fun onLocationChanged(location: Location) {
        lastLocation = location
        // Latitude and longitude only have a place on a calibrated map.
        if (mapView != null && map?.calibrationPoints?.size == 3) {
            onTourChangedListener()
        }
    }

    /**
     * The tour's pins are drawn again (tags or position changed), then the visitor's pin.
     */
    override fun onTourChangedListener() {
        super.onTourChangedListener()
        lastLocation?.let {
            if (map?.calibrationPoints?.size == 3) {
                mapView?.addPin(it.longitude, it.latitude,
                        (assetManager.getDrawable("map_position.png") ?: assetManager.getDrawable("map_pin.png"))
                                ?.density(density), null, POSITION_PIN_IDX)
            }
        }
    }

    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 41
        /** No POI has this idx, so a tap on the visitor's pin opens nothing. */
        const val POSITION_PIN_IDX = -1
    }
}
