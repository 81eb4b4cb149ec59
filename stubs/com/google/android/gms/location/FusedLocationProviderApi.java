// Stand-in for Google Play services' FusedLocationProviderApi: the served builds lack the called
// API and need the device's Play services app. It rides on android.location.LocationManager's GPS
// provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    // The platform listener registered for each app listener, so that it can be unregistered.
    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient _client) {
        return (LocationManager) _client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient _client, LocationRequest _request, final LocationListener _listener) {
        removeLocationUpdates(_client, _listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location _location) {
                _listener.onLocationChanged(_location);
            }
        };
        registered.put(_listener, forwarder);
        // Updates arrive on the main thread whatever thread asks; the real API delivers them on
        // the calling thread's looper.
        locationManager(_client).requestLocationUpdates(LocationManager.GPS_PROVIDER, _request.interval, 0f,
                forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient _client, LocationListener _listener) {
        android.location.LocationListener forwarder = registered.remove(_listener);
        if (forwarder != null) {
            locationManager(_client).removeUpdates(forwarder);
        }
    }

    public Location getLastLocation(GoogleApiClient _client) {
        return locationManager(_client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
