// Stand-in for Google Play services' maps.model.LatLng: the served builds lack the called API and
// need the device's Play services app.
package com.google.android.gms.maps.model;

/**
 * Unlike the real LatLng, which compares coordinates, equals and hashCode here are by identity.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    // The latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
    public LatLng(double _latitude, double _longitude) {
        latitude = Math.max(-90.0, Math.min(90.0, _latitude));
        if (-180.0 <= _longitude && _longitude < 180.0) {
            longitude = _longitude;
        } else {
            longitude = ((_longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
