// Stand-in for Google Play services' ConnectionResult: the served builds lack the called API and
// need the device's Play services app. Only the constant the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
