package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api, written from the project's callers: an API a
 * GoogleApiClient is built with. The location API is the only one.
 */
public final class Api {
}
