package com.jalnerio.frederic.flightrecorderproject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: `mvn -q test -Dtest=AppStart`. A phone with its sensors, a battery and a GPS fix
// near Toussus-le-Noble; HomepageActivity runs a few seconds, then its screen goes to
// target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        // Five fixes, one a second, at the same place with speed 0, so the screens have a position
        // before the capture.
        for (int second = 0; second < 5; second++) {
            AppHost.gps(AppHost.fix(48.75, 2.11, 160, 0));
            AppHost.runClock(1000);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is the size of the laid-out decor view. NATIVE graphics mode makes draw()
        // paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("AppStart: HomepageActivity runs; screen written to target/screen.png");
    }
}
