// Stand-in for Google Play services' maps.MapsInitializer: the served builds lack the called API
// and need the device's Play services app.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    // The stand-in map needs no set-up.
    public static int initialize(Context _context) {
        return ConnectionResult.SUCCESS;
    }
}
