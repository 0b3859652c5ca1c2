/*
 * Callback contract that GPSLocation uses to forward locations, raw status and GPSProviderStatus
 * codes.
 */
package com.calnotix.video.GPS;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {

    void UpdateLocation(Location location);
    void UpdateStatus(String provider, int status, Bundle extras);
    void UpdateGPSProviderStatus(int gpsStatus);
}
