// Stand-in for Google Play services' LocationRequest: the served builds lack the called API and
// need the device's Play services app.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Read by FusedLocationProviderApi; the real default is one hour.
    long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    // Every request rides on the GPS provider, so the priority changes nothing.
    public LocationRequest setPriority(int _priority) {
        return this;
    }

    public LocationRequest setInterval(long _millis) {
        interval = _millis;
        return this;
    }
}
