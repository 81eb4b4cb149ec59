// Stand-in for Google Play services' Api: the served builds lack the called API and need the
// device's Play services app. Only a marker passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
