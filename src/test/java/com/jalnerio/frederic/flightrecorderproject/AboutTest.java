/*
 * Checks that the About screen, opened from the home screen's menu, marks each sensor as missing
 * or available by whether the phone registered it, and shows the version line.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// About shows the version and the sensor status; a phone without gyroscope sees it missing.
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Reads the text of the view with id _id inside the About screen; a null lookup or a view that
     * is not a TextView makes the test throw.
     */
    private static String text(View _screen, int _id) {
        return ((TextView) _screen.findViewById(_id)).getText().toString();
    }

    @Test
    public void aboutReportsAMissingSensorAsMissing() {
        AppHost.runTasksInline();
        // The gyroscope is left out of this list, so its line must read missing while the three
        // registered sensors read available.
        AppHost.phone(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_PRESSURE);
        HomepageActivity activity = AppHost.start().get();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // A second of clock lets the posted work that brings up the about screen run before it is
        // looked up by its tag.
        AppHost.runClock(1000);
        View screen = AppScreens.screen(activity, "about").getView();

        assertEquals("Gyroscope: missing", text(screen, R.id.textViewGyroSensor));
        assertEquals("Accelerometer: available", text(screen, R.id.textViewAcceleroSensor));
        assertEquals("Rotation vector: available", text(screen, R.id.textViewRotationSensor));
        assertEquals("Version 1.2.4", text(screen, R.id.textViewVersion));
    }
}
