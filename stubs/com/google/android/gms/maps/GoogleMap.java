// Stand-in for Google Play services' maps.GoogleMap: the served builds lack the called API and
// need the device's Play services app. It keeps the markers, polylines, tile overlays and camera
// that its MapView draws, and does the Web-Mercator maths.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    // The world is 256 px wide at zoom 0 and doubles at each zoom level.
    static final double WORLD = 256;

    // What the map shows; tests read these fields by name.
    List<Marker> markers = new ArrayList<Marker>();
    List<Polyline> polylines = new ArrayList<Polyline>();
    List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);

    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    // Bounds fitted before the view had its size, to be fitted again once it has one.
    private CameraUpdate boundsBeforeLayout;

    GoogleMap(MapView _view) {
        view = _view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The stand-in draws no my-location dot.
    public void setMyLocationEnabled(boolean _enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener _listener) {
        cameraChangeListener = _listener;
    }

    // The stand-in offers no marker dragging, so the listener is never called.
    public void setOnMarkerDragListener(OnMarkerDragListener _listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener _listener) {
        markerClickListener = _listener;
    }

    public void setOnMapClickListener(OnMapClickListener _listener) {
        mapClickListener = _listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter _adapter) {
        infoWindowAdapter = _adapter;
    }

    /**
     * No main-thread check here; the real map throws when called from another thread.
     */
    public Marker addMarker(MarkerOptions _options) {
        Marker marker = new Marker(this, _options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions _options) {
        Polyline polyline = new Polyline(this, _options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions _options) {
        TileOverlay overlay = new TileOverlay(this, _options);
        tileOverlays.add(overlay);
        refresh();
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
        view.hideInfoWindow();
        refresh();
    }

    // Called by Marker, Polyline and TileOverlay remove().
    public void removeItem(Object _item) {
        markers.remove(_item);
        polylines.remove(_item);
        tileOverlays.remove(_item);
        if (_item == view.infoMarker) {
            view.hideInfoWindow();
        }
        refresh();
    }

    // Called when something drawn changes; safe from any thread.
    public void refresh() {
        view.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate _update) {
        LatLng target = _update.target;
        float zoom = _update.zoom;
        boundsBeforeLayout = null;
        if (_update.bounds != null) {
            // Fit the bounds, less the padding on each side, into the view.
            double west = worldX(_update.bounds.southwest.longitude);
            double width = worldX(_update.bounds.northeast.longitude) - west;
            if (width < 0) {
                // the bounds cross the 180th meridian
                width += WORLD;
            }
            double north = worldY(_update.bounds.northeast.latitude);
            double height = worldY(_update.bounds.southwest.latitude) - north;
            double scaleX = Math.max(1, view.mapWidth() - 2 * _update.padding) / width;
            double scaleY = Math.max(1, view.mapHeight() - 2 * _update.padding) / height;
            zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
            target = new LatLng(latitude(north + height / 2), longitude(west + width / 2));
            if (view.getWidth() == 0) {
                boundsBeforeLayout = _update;
            }
        }
        cameraPosition = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        refresh();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    // The camera moves at once.
    public void animateCamera(CameraUpdate _update) {
        moveCamera(_update);
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    // Called by MapView once it has its size.
    void onLaidOut() {
        if (boundsBeforeLayout != null) {
            moveCamera(boundsBeforeLayout);
        }
    }

    // Web-Mercator world coordinates, in pixels at zoom 0.
    static double worldX(double _longitude) {
        return (_longitude + 180) / 360 * WORLD;
    }

    static double worldY(double _latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, _latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    static double longitude(double _worldX) {
        return _worldX / WORLD * 360 - 180;
    }

    static double latitude(double _worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * _worldY / WORLD))));
    }

    double scale() {
        return Math.pow(2, cameraPosition.zoom);
    }

    // Pixel in the view of a position; the nearer copy of the world is used across the 180th meridian.
    PointF toScreen(LatLng _position) {
        double dx = worldX(_position.longitude) - worldX(cameraPosition.target.longitude);
        if (dx > WORLD / 2) {
            dx -= WORLD;
        } else if (dx < -WORLD / 2) {
            dx += WORLD;
        }
        double dy = worldY(_position.latitude) - worldY(cameraPosition.target.latitude);
        return new PointF((float) (view.mapWidth() / 2.0 + dx * scale()), (float) (view.mapHeight() / 2.0 + dy * scale()));
    }

    LatLng fromScreen(float _x, float _y) {
        double x = worldX(cameraPosition.target.longitude) + (_x - view.mapWidth() / 2.0) / scale();
        double y = worldY(cameraPosition.target.latitude) + (_y - view.mapHeight() / 2.0) / scale();
        return new LatLng(latitude(Math.max(0, Math.min(WORLD, y))), longitude(x));
    }

    LatLngBounds visibleBounds() {
        double halfWidth = view.mapWidth() / 2.0 / scale();
        double halfHeight = view.mapHeight() / 2.0 / scale();
        double x = worldX(cameraPosition.target.longitude);
        double y = worldY(cameraPosition.target.latitude);
        double west = -180;
        double east = 179.999999;
        if (halfWidth < WORLD / 2) {
            west = longitude(x - halfWidth);
            east = longitude(x + halfWidth);
        }
        return new LatLngBounds(new LatLng(latitude(Math.min(WORLD, y + halfHeight)), west),
                new LatLng(latitude(Math.max(0, y - halfHeight)), east));
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition _position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker _marker);
        void onMarkerDrag(Marker _marker);
        void onMarkerDragEnd(Marker _marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng _point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker _marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker _marker);
        View getInfoContents(Marker _marker);
    }
}
