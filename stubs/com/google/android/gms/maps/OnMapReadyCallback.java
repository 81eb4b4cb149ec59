// Stand-in for Google Play services' maps.OnMapReadyCallback: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap _map);
}
