// Stand-in for Google Play services' maps.model.TileOverlayOptions: the served builds lack the
// called API and need the device's Play services app.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider _tileProvider) {
        tileProvider = _tileProvider;
        return this;
    }
}
