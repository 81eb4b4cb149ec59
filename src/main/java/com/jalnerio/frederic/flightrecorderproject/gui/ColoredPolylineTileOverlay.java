package com.jalnerio.frederic.flightrecorderproject.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Tile provider drawing a track whose segments are coloured by the value of one parameter: blue at
 * the minimum, red at the maximum (hue scale in between). Tiles are 256 px in Web Mercator.
 *
 * @param <T> the points of the track
 */
public class ColoredPolylineTileOverlay<T extends ColoredPolylineTileOverlay.PointHolder> implements TileProvider {

    /**
     * The track: its points in time order.
     */
    public interface PointCollection<T> {
        List<T> getPoints();
    }

    /**
     * One point of the track: its position (null without a fix) and its parameter values (NaN
     * when not available).
     */
    public interface PointHolder {
        LatLng getLatLng();
        double getValue(int parameterId);
    }

    public static final int TILE_SIZE = 256;
    // Screen width of the coloured line, inside the white path of twice this width
    // (MapLocationFragment.LINE_THICKNESS)
    private static final float LINE_THICKNESS = 6;

    private PointCollection<T> points;
    private int parameterId;
    private float minValue;
    private float maxValue;
    // A tile pixel is shown on density screen pixels
    private float lineWidth;

    public ColoredPolylineTileOverlay(Context _context, PointCollection<T> _points, int _parameterId, float _min, float _max) {
        points = _points;
        parameterId = _parameterId;
        minValue = _min;
        maxValue = _max;
        // Example: density 2 gives a 3 px stroke, shown on 6 screen pixels. Density 3 gives 2 px.
        // Density 8 would give 0.75, raised to 1.
        lineWidth = LINE_THICKNESS / _context.getResources().getDisplayMetrics().density;
        if (lineWidth < 1) {
            lineWidth = 1;
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Size of the whole world in pixels at this zoom
        double worldSize = TILE_SIZE * Math.pow(2, zoom);
        // Tile origin in world pixels. Point coordinates are taken relative to it, so 0..256 lies
        // inside this tile.
        double originX = (double) x * TILE_SIZE;
        double originY = (double) y * TILE_SIZE;

        // The bitmap is only created once a segment touches the tile. Tiles the track misses
        // allocate nothing and return NO_TILE.
        Bitmap bitmap = null;
        Canvas canvas = null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The list is filled by the loading task and read here on a map thread: walk the size
        // seen now
        List<T> list = points.getPoints();
        int size = list.size();
        boolean hasPrevious = false;
        double previousX = 0, previousY = 0, previousValue = 0;

        for (int i = 0; i < size; i++) {
            T point = list.get(i);
            LatLng latLng = point.getLatLng();
            double value = point.getValue(parameterId);
            // Samples without position or value are skipped: the line joins the ones around them,
            // as the white path does
            if (latLng == null || Double.isNaN(value)) {
                continue;
            }
            double pointX = longitudeToX(latLng.longitude, worldSize) - originX;
            double pointY = latitudeToY(latLng.latitude, worldSize) - originY;

            // The first usable point only sets the previous one. A segment with both ends outside
            // the tile is still drawn if its box overlaps the tile.
            if (hasPrevious && crossesTile(previousX, previousY, pointX, pointY)) {
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                }
                // A segment takes the colour of the mean of its two end values.
                paint.setColor(getColor((previousValue + value) / 2));
                canvas.drawLine((float) previousX, (float) previousY, (float) pointX, (float) pointY, paint);
            }
            previousX = pointX;
            previousY = pointY;
            previousValue = value;
            hasPrevious = true;
        }

        if (bitmap == null) {
            // The map gets no image at all for this position, rather than a blank tile.
            return NO_TILE;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG keeps the transparent pixels around the line; for PNG the quality argument is
        // ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The bitmap can be recycled here because the compressed bytes are already in the stream.
        bitmap.recycle();
        return new Tile(TILE_SIZE, TILE_SIZE, stream.toByteArray());
    }

    // Web Mercator: longitude -180..180 spans the world width
    private static double longitudeToX(double _longitude, double _worldSize) {
        // Example: longitude 0 gives half the world width.
        return (_longitude + 180.0) / 360.0 * _worldSize;
    }

    // Web Mercator: y grows southwards, the poles are cut near 85 degrees
    private static double latitudeToY(double _latitude, double _worldSize) {
        double sinLatitude = Math.sin(Math.toRadians(_latitude));
        // The clamp keeps the log finite: at the poles sin is ±1, which gives log of 0 or a
        // division by 0. Latitude 0 gives y = worldSize / 2.
        sinLatitude = Math.max(-0.9999, Math.min(0.9999, sinLatitude));
        return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * _worldSize;
    }

    // True when the segment box, widened by the line, overlaps the tile
    private boolean crossesTile(double _x1, double _y1, double _x2, double _y2) {
        // The margin covers the stroke width and round caps of a segment that ends just outside
        // the tile but still paints into it.
        double margin = lineWidth;
        return Math.max(_x1, _x2) >= -margin && Math.min(_x1, _x2) <= TILE_SIZE + margin
                && Math.max(_y1, _y2) >= -margin && Math.min(_y1, _y2) <= TILE_SIZE + margin;
    }

    // Blue (hue 240) at the minimum to red (hue 0) at the maximum, linear in between
    private int getColor(double _value) {
        double ratio = 0;
        // If min and max are equal or inverted, ratio stays 0, so everything is blue and nothing
        // is divided by zero.
        if (maxValue > minValue) {
            ratio = (_value - minValue) / (maxValue - minValue);
        }
        // Values outside min..max take the end colours. Example: min 0, max 100, value 25 gives
        // ratio 0.25, so hue 180 (cyan).
        ratio = Math.max(0, Math.min(1, ratio));
        return Color.HSVToColor(new float[]{(float) (240 * (1 - ratio)), 1f, 1f});
    }
}
