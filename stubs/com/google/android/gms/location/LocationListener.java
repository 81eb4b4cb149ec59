// Stand-in for Google Play services' location.LocationListener: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location _location);
}
