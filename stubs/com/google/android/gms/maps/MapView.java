// Stand-in for Google Play services' maps.MapView: the served builds lack the called API and need
// the device's Play services app. It draws its GoogleMap's tiles, polylines and markers on a plain
// background (there is no base map), turns a tap into a marker click or a map click, and shows the
// info window of a clicked marker as a child view above it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap defaultIcon;
    private float downX, downY;
    // The marker whose info window is shown, and that window.
    Marker infoMarker;
    private View infoView;

    public MapView(Context _context) {
        this(_context, null);
    }

    public MapView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        setWillNotDraw(false);
        map = new GoogleMap(this);
    }

    public GoogleMap getMap() {
        return map;
    }

    // The stand-in keeps nothing across the lifecycle.
    public void onCreate(Bundle _savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    // The view's size, or the display's before the view is laid out.
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onSizeChanged(int _width, int _height, int _oldWidth, int _oldHeight) {
        super.onSizeChanged(_width, _height, _oldWidth, _oldHeight);
        map.onLaidOut();
    }

    @Override
    protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
        super.onLayout(_changed, _left, _top, _right, _bottom);
        placeInfoWindow();
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        _canvas.drawColor(0xff8a9a8c);
        // The app sets no tile overlay zIndex, so the tiles lie at 0, over the polylines of that zIndex.
        drawPolylines(_canvas, false);
        drawTiles(_canvas);
        drawPolylines(_canvas, true);
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                PointF point = map.toScreen(marker.getPosition());
                RectF bounds = iconBounds(marker);
                _canvas.save();
                _canvas.rotate(marker.getRotation(), point.x, point.y);
                _canvas.drawBitmap(icon(marker), bounds.left, bounds.top, paint);
                _canvas.restore();
            }
        }
        // The camera may have moved since the last layout.
        placeInfoWindow();
    }

    // 256-px tiles of the zoom level below the camera zoom, scaled to it.
    private void drawTiles(Canvas _canvas) {
        int tileZoom = (int) Math.floor(map.cameraPosition.zoom);
        int count = 1 << tileZoom;
        double size = GoogleMap.WORLD * Math.pow(2, map.cameraPosition.zoom - tileZoom);
        double left = GoogleMap.worldX(map.cameraPosition.target.longitude) * map.scale() - mapWidth() / 2.0;
        double top = GoogleMap.worldY(map.cameraPosition.target.latitude) * map.scale() - mapHeight() / 2.0;
        for (TileOverlay overlay : map.tileOverlays) {
            for (int i = (int) Math.floor(left / size); i * size < left + mapWidth(); i++) {
                for (int j = Math.max(0, (int) Math.floor(top / size)); j < count && j * size < top + mapHeight(); j++) {
                    Bitmap tile = overlay.getTileBitmap((i % count + count) % count, j, tileZoom);
                    if (tile != null) {
                        float x = (float) (i * size - left);
                        float y = (float) (j * size - top);
                        _canvas.drawBitmap(tile, null, new RectF(x, y, x + (float) size, y + (float) size), paint);
                    }
                }
            }
        }
    }

    // The visible polylines above the tiles' zIndex 0, or those at or below it, in zIndex order.
    private void drawPolylines(Canvas _canvas, boolean _aboveTiles) {
        List<Polyline> polylines = new ArrayList<Polyline>(map.polylines);
        Collections.sort(polylines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline _a, Polyline _b) {
                return Float.compare(_a.getZIndex(), _b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : polylines) {
            if (polyline.isVisible() && !polyline.getPoints().isEmpty() && (polyline.getZIndex() > 0) == _aboveTiles) {
                Path path = new Path();
                for (LatLng position : polyline.getPoints()) {
                    PointF point = map.toScreen(position);
                    if (path.isEmpty()) {
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }
                paint.setColor(polyline.getColor());
                paint.setStrokeWidth(polyline.getWidth());
                _canvas.drawPath(path, paint);
            }
        }
        paint.setColor(Color.BLACK);
    }

    private Bitmap icon(Marker _marker) {
        if (_marker.getIcon() != null) {
            return _marker.getIcon().getBitmap(getContext());
        }
        if (defaultIcon == null) {
            // a red dot in place of the default pin
            defaultIcon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
            red.setColor(Color.RED);
            new Canvas(defaultIcon).drawCircle(16, 16, 14, red);
        }
        return defaultIcon;
    }

    // Where the unrotated icon lies in the view, its anchor on the marker's position.
    private RectF iconBounds(Marker _marker) {
        Bitmap icon = icon(_marker);
        PointF point = map.toScreen(_marker.getPosition());
        float left = point.x - _marker.getAnchorU() * icon.getWidth();
        float top = point.y - _marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        if (_event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = _event.getX();
            downY = _event.getY();
        } else if (_event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(_event.getX() - downX, _event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            tap(_event.getX(), _event.getY());
        }
        // Drags and pinches do nothing here, while the real view pans and zooms the map; every
        // touch is consumed.
        return true;
    }

    // The topmost visible marker under the finger is clicked; elsewhere the map is.
    private void tap(float _x, float _y) {
        Marker clicked = null;
        for (int i = map.markers.size() - 1; i >= 0 && clicked == null; i--) {
            Marker marker = map.markers.get(i);
            if (marker.isVisible() && iconBounds(marker).contains(_x, _y)) {
                clicked = marker;
            }
        }
        if (clicked != null) {
            // A listener returning true takes the click; otherwise the info window shows.
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(clicked)) {
                // The real map also moves the camera to the marker by default; here the camera
                // stays where it is.
                showInfoWindow(clicked);
            }
        } else {
            hideInfoWindow();
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.fromScreen(_x, _y));
            }
        }
    }

    // The adapter's window, or its contents in a plain white frame; nothing without an adapter.
    private void showInfoWindow(Marker _marker) {
        hideInfoWindow();
        // Without an adapter the real map shows a default window with the marker's title and
        // snippet; here nothing shows.
        if (map.infoWindowAdapter != null) {
            View window = map.infoWindowAdapter.getInfoWindow(_marker);
            if (window == null) {
                View contents = map.infoWindowAdapter.getInfoContents(_marker);
                if (contents != null) {
                    FrameLayout frame = new FrameLayout(getContext());
                    frame.setBackgroundColor(Color.WHITE);
                    frame.setPadding(12, 12, 12, 12);
                    frame.addView(contents);
                    window = frame;
                }
            }
            if (window != null) {
                infoMarker = _marker;
                infoView = window;
                // A live child view here, so its widgets take touches; the real map draws the
                // window as a still image.
                addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    void hideInfoWindow() {
        if (infoView != null) {
            removeView(infoView);
            infoView = null;
            infoMarker = null;
        }
    }

    // The window sits centred above the marker's icon.
    private void placeInfoWindow() {
        if (infoView != null) {
            RectF icon = iconBounds(infoMarker);
            int width = infoView.getMeasuredWidth();
            int height = infoView.getMeasuredHeight();
            int left = Math.round(icon.centerX() - width / 2f);
            int bottom = Math.round(icon.top);
            infoView.layout(left, bottom - height, left + width, bottom);
        }
    }
}
