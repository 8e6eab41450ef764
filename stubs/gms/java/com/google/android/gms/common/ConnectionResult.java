package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, written from the project's callers: why a
 * GoogleApiClient could not connect.
 */
public final class ConnectionResult {

    private final String mReason;

    public ConnectionResult(String reason) {
        mReason = reason;
    }

    @Override
    public String toString() {
        return mReason;
    }
}
