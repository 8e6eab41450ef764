package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest, written from the project's callers: how
 * often position updates are wanted. The stand-in asks every enabled platform provider, so the
 * priority and the fastest interval choose nothing.
 */
public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    long getInterval() {
        return mInterval;
    }
}
