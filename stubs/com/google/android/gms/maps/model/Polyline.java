// Stand-in for Google Play services' maps.model.Polyline: the served builds lack the called API and
// need the device's Play services app.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private int color;
    private float width;
    private final float zIndex;
    private boolean visible = true;

    public Polyline(GoogleMap _map, PolylineOptions _options) {
        map = _map;
        points = new ArrayList<LatLng>(_options.points);
        color = _options.color;
        width = _options.width;
        zIndex = _options.zIndex;
    }

    public void remove() {
        map.removeItem(this);
    }

    /**
     * This returns the polyline's own list, where the real one returns a copy; edits here skip
     * map.refresh().
     */
    public List<LatLng> getPoints() {
        return points;
    }

    // The getters below are read by the stand-in map to draw the line.
    public int getColor() {
        return color;
    }

    public void setColor(int _color) {
        color = _color;
        map.refresh();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float _width) {
        width = _width;
        map.refresh();
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean _visible) {
        visible = _visible;
        map.refresh();
    }
}
