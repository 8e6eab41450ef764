package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' LocationListener, written from the project's callers:
 * receives position fixes requested through FusedLocationProviderApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
