package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient, written from the project's callers. There
 * is no Play services app here: the client connects at once to the platform LocationManager, and
 * fails to connect when no location provider is enabled. Callbacks run on the main looper.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended, so a connected client stays connected until
         * disconnect(), even if the location providers are switched off later; the Play services
         * client calls it when its connection to the service is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private ConnectionCallbacks mConnectionCallbacks;
        private OnConnectionFailedListener mOnConnectionFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The location API is the only one, so there is nothing to choose.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mOnConnectionFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mOnConnectionFailedListener;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mOnConnectionFailedListener = builder.mOnConnectionFailedListener;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return; // disconnected in the meantime
                }
                mConnecting = false;
                List<String> providers = new ArrayList<>(
                        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).getProviders(true));
                providers.remove(LocationManager.PASSIVE_PROVIDER); // it makes no fixes of its own
                if (providers.isEmpty()) {
                    ConnectionResult result = new ConnectionResult("no location provider is enabled");
                    Log.w("GoogleApiClient", "Connection failed: " + result);
                    mOnConnectionFailedListener.onConnectionFailed(result);
                } else {
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
