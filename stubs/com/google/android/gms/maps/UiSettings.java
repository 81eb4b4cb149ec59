// Stand-in for Google Play services' maps.UiSettings: the served builds lack the called API and
// need the device's Play services app. The stand-in map draws none of these controls.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean _enabled) {
    }

    public void setCompassEnabled(boolean _enabled) {
    }

    public void setMapToolbarEnabled(boolean _enabled) {
    }
}
