// Stand-in for Google Play services' maps.model.Marker: the served builds lack the called API and
// need the device's Play services app.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private float rotation = 0;
    private boolean visible = true;

    public Marker(GoogleMap _map, MarkerOptions _options) {
        map = _map;
        position = _options.position;
        icon = _options.icon;
        anchorU = _options.anchorU;
        anchorV = _options.anchorV;
        snippet = _options.snippet;
    }

    public void remove() {
        map.removeItem(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng _position) {
        position = _position;
        map.refresh();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String _snippet) {
        snippet = _snippet;
    }

    // Null means the default marker. Read by the stand-in map.
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor _icon) {
        icon = _icon;
        map.refresh();
    }

    // The anchor, as fractions of the icon's width and height, is read by the stand-in map.
    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float _u, float _v) {
        anchorU = _u;
        anchorV = _v;
        map.refresh();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float _rotation) {
        rotation = _rotation;
        map.refresh();
    }

    // The stand-in map offers no dragging.
    public void setDraggable(boolean _draggable) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean _visible) {
        visible = _visible;
        map.refresh();
    }
}
