// Stand-in for Google Play services' maps.model.BitmapDescriptorFactory: the served builds lack
// the called API and need the device's Play services app.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int _resourceId) {
        return new BitmapDescriptor(_resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap _image) {
        return new BitmapDescriptor(0, _image);
    }
}
