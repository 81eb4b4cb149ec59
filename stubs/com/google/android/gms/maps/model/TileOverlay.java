// Stand-in for Google Play services' maps.model.TileOverlay: the served builds lack the called API
// and need the device's Play services app.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {

    private final GoogleMap map;
    private final TileProvider tileProvider;
    // The decoded tiles of one zoom level, so that a redraw does not ask the provider again.
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private int cachedZoom = -1;

    public TileOverlay(GoogleMap _map, TileOverlayOptions _options) {
        map = _map;
        tileProvider = _options.tileProvider;
    }

    public void remove() {
        map.removeItem(this);
    }

    // Used by the stand-in map: the provider's tile decoded from PNG, or null when there is none.
    public Bitmap getTileBitmap(int _x, int _y, int _zoom) {
        if (_zoom != cachedZoom) {
            cache.clear();
            cachedZoom = _zoom;
        }
        String key = _x + "/" + _y;
        if (!cache.containsKey(key)) {
            Tile tile = tileProvider.getTile(_x, _y, _zoom);
            Bitmap bitmap = null;
            if (tile != null && tile.data != null) {
                bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            }
            // A null tile is cached as no tile until the zoom changes; the real overlay asks again
            // later.
            cache.put(key, bitmap);
        }
        return cache.get(key);
    }
}
