// Stand-in for Google Play services' maps.model.BitmapDescriptor: the served builds lack the
// called API and need the device's Play services app.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int _resourceId, Bitmap _bitmap) {
        resourceId = _resourceId;
        bitmap = _bitmap;
    }

    // Used by the stand-in map to draw the marker; a resource is drawn into a bitmap once.
    public Bitmap getBitmap(Context _context) {
        if (bitmap == null) {
            Drawable drawable = _context.getDrawable(resourceId);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
