// Stand-in for Google Play services' maps.model.PolylineOptions: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    int color = Color.BLACK;
    float width = 10;
    float zIndex = 0;

    public PolylineOptions add(LatLng _point) {
        points.add(_point);
        return this;
    }

    public PolylineOptions color(int _color) {
        color = _color;
        return this;
    }

    public PolylineOptions width(float _width) {
        width = _width;
        return this;
    }

    public PolylineOptions zIndex(float _zIndex) {
        zIndex = _zIndex;
        return this;
    }
}
