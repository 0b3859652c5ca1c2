/*
 * Adapts Android's LocationListener callbacks to the app's GPSLocationListener, which is given at
 * construction and receives every forwarded event. Non-null locations go to UpdateLocation. Status
 * changes go raw to UpdateStatus and are then turned into a GPSProviderStatus code. Provider
 * enable and disable events become GPS_ENABLED and GPS_DISABLED.
 */
package com.calnotix.video.GPS;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

public class GPSLocation implements LocationListener {
    private GPSLocationListener mgpsLocationListener;

    /**
     * gpsLocationListener must be non-null, because each callback calls it without a check.
     */
    public GPSLocation(GPSLocationListener gpsLocationListener){
        this.mgpsLocationListener = gpsLocationListener;
    }
    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are dropped, so UpdateLocation never receives null.
        if (location != null) {
            mgpsLocationListener.UpdateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        mgpsLocationListener.UpdateStatus(provider, status, extras);
        switch (status) {
            case LocationProvider.AVAILABLE:
                mgpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                break;
            case LocationProvider.OUT_OF_SERVICE:
                mgpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                mgpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                break;
            // An unrecognised status still reaches UpdateStatus above but sends no
            // GPSProviderStatus code.
            default:
                break;
        }
    }
    @Override
    public void onProviderEnabled(String provider) {
        // The provider name is ignored, so enabling any provider this object listens to reports
        // GPS_ENABLED.
        mgpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
    }
    @Override
    public void onProviderDisabled(String provider) {
        mgpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
    }
}
