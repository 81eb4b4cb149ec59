// Stand-in for Google Play services' maps.CameraUpdate: the served builds lack the called API and
// need the device's Play services app. Either a target and zoom, or bounds and a padding that
// GoogleMap fits into the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng _target, float _zoom, LatLngBounds _bounds, int _padding) {
        target = _target;
        zoom = _zoom;
        bounds = _bounds;
        padding = _padding;
    }
}
