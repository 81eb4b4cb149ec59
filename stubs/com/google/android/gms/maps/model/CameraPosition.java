// Stand-in for Google Play services' maps.model.CameraPosition: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng _target, float _zoom) {
        target = _target;
        zoom = _zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng _target, float _zoom) {
        return new CameraPosition(_target, _zoom);
    }
}
