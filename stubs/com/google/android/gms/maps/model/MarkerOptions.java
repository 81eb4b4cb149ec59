// Stand-in for Google Play services' maps.model.MarkerOptions: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    String snippet;

    public MarkerOptions position(LatLng _position) {
        position = _position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor _icon) {
        icon = _icon;
        return this;
    }

    public MarkerOptions anchor(float _u, float _v) {
        anchorU = _u;
        anchorV = _v;
        return this;
    }

    public MarkerOptions snippet(String _snippet) {
        snippet = _snippet;
        return this;
    }
}
