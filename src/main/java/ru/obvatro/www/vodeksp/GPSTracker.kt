/*
 * Registers itself with LocationManager for updates every second or metre on whichever of the GPS
 * and network providers is enabled, but only when fine-location permission is already granted;
 * onLocationChanged then overwrites the stored fix. Callers check canGetLocation before trusting
 * the getters, which fall back to 0.0, and call stopUsingGPS to unregister.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.core.app.ActivityCompat

/** Текущие координаты для исправления адреса клиента: последняя известная точка и её обновления. */
class GPSTracker(context: Context) : LocationListener {
    private val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var location: Location? = null

    init {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (!lm.isProviderEnabled(provider)) continue
                lm.requestLocationUpdates(provider, 1000L, 1F, this)
                // The first non-null last-known fix wins and GPS is asked first, so a network fix
                // is used only when GPS has none.
                location = location ?: lm.getLastKnownLocation(provider)
            }
        }
    }

    fun canGetLocation(): Boolean = location != null

    fun getLatitude(): Double = location?.latitude ?: 0.0

    fun getLongitude(): Double = location?.longitude ?: 0.0

    fun stopUsingGPS() {
        lm.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
    }
}
