// Stand-in for Google Play services' maps.model.TileProvider: the served builds lack the called API
// and need the device's Play services app.
package com.google.android.gms.maps.model;

public interface TileProvider {

    // Returned for a tile that has nothing to draw.
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
