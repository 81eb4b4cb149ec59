// Stand-in for Google Play services' maps.Projection: the served builds lack the called API and
// need the device's Play services app. A snapshot of the visible region when it was asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion _visibleRegion) {
        visibleRegion = _visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
