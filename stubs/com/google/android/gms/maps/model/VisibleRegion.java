// Stand-in for Google Play services' maps.model.VisibleRegion: the served builds lack the called
// API and need the device's Play services app. Only the bounds, which the app reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds _latLngBounds) {
        latLngBounds = _latLngBounds;
    }
}
