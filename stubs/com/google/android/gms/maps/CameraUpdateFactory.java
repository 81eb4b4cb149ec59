// Stand-in for Google Play services' maps.CameraUpdateFactory: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng _latLng, float _zoom) {
        return new CameraUpdate(_latLng, _zoom, null, 0);
    }

    // Unlike the real one, this does not throw before the map is laid out: the view's size is then
    // taken from the display, and the bounds are fitted again once the view has its size.
    public static CameraUpdate newLatLngBounds(LatLngBounds _bounds, int _padding) {
        return new CameraUpdate(null, 0, _bounds, _padding);
    }
}
