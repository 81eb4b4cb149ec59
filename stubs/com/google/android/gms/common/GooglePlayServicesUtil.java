// Stand-in for Google Play services' GooglePlayServicesUtil: the served builds lack the called API
// and need the device's Play services app.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    // The stand-in is always there and up to date.
    public static int isGooglePlayServicesAvailable(Context _context) {
        return ConnectionResult.SUCCESS;
    }
}
