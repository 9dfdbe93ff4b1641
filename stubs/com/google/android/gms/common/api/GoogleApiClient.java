/*
 * Stand-in for Google Play services' client (not served here). It signs in a local player:
 * connect() connects and then tells every registered ConnectionCallbacks onConnected on the main
 * thread; disconnect() (and Games.signOut) end the connection. It never fails. See README.md.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "PlayServicesStandIn";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks mConnectionCallbacks;

        /**
         * The context and failure listener are dropped here, so onConnectionFailed is never
         * called. The real client reports failed connections to that listener.
         */
        public Builder(Context context, ConnectionCallbacks connectionCallbacks,
                       OnConnectionFailedListener connectionFailedListener) {
            mConnectionCallbacks = connectionCallbacks;
        }

        /**
         * The API and scope are ignored here, while the real builder adds them to the client it
         * builds.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            client.registerConnectionCallbacks(mConnectionCallbacks);
            return client;
        }
    }

    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private final Runnable mFinishConnecting = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            Log.d(TAG, "connected");
            for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    public void connect() {
        if (!mConnected && !mConnecting) {
            mConnecting = true;
            mMainHandler.post(mFinishConnecting);
        }
    }

    public void disconnect() {
        mMainHandler.removeCallbacks(mFinishConnecting);
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }
}
