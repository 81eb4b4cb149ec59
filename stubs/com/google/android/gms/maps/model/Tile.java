// Stand-in for Google Play services' maps.model.Tile: the served builds lack the called API and
// need the device's Play services app.
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    // The tile's image as PNG bytes.
    public final byte[] data;

    public Tile(int _width, int _height, byte[] _data) {
        width = _width;
        height = _height;
        data = _data;
    }
}
