// Stand-in for Google Play services' GoogleApiClient: the served builds lack the called API and
// need the device's Play services app. connect() connects at once and calls onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected = false;

    private GoogleApiClient(Context _context, List<ConnectionCallbacks> _callbacks) {
        context = _context;
        callbacks = _callbacks;
    }

    // Used by the location stand-in to reach the LocationManager.
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                // Runs inside connect() with a null hint; the real client reports the connection
                // later, after connect() has returned.
                callback.onConnected(null);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle _connectionHint);
        void onConnectionSuspended(int _cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult _result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context _context) {
            context = _context;
        }

        // Every API rides on the host here, so nothing is kept.
        public Builder addApi(Api _api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks _callbacks) {
            callbacks.add(_callbacks);
            return this;
        }

        // A connection here never fails, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener _listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
