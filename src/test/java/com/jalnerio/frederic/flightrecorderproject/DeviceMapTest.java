/*
 * Checks that after a GPS fix, drawer row 2 shows MapDeviceLocationFragment with lock mode off and
 * exactly one marker at that fix.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapDeviceLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Drawer row 2 shows the map with a "device" marker at the current position.
@RunWith(RobolectricTestRunner.class)
public class DeviceMapTest {

    @Test
    public void deviceMapPutsItsMarkerAtTheFix() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        AppHost.gps(AppHost.fix(48.7519, 2.1061, 160, 0));
        // The fix gets a second of clock before the map opens, so the app already holds it when
        // the map is built.
        AppHost.runClock(1000);

        AppScreens.drawerRow(activity, 2);
        Fragment map = AppScreens.screen(activity, "map");
        assertTrue(map instanceof MapDeviceLocationFragment);
        // Lock mode must be off while this map is shown.
        assertFalse(activity.getLockMode());

        // The stand-in GoogleMap keeps its markers in the field "markers"
        GoogleMap googleMap = ((MapView) map.getView()).getMap();
        // Reflection reads GoogleMap's private "markers" list; if the field does not exist,
        // getDeclaredField throws and the test fails.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<?> markers = (List<?>) field.get(googleMap);
        // Exactly one marker is allowed, and it must sit at 48.7519, 2.1061 to within 1e-6
        // degrees.
        assertEquals(1, markers.size());
        LatLng position = ((Marker) markers.get(0)).getPosition();
        assertEquals(48.7519, position.latitude, 1e-6);
        assertEquals(2.1061, position.longitude, 1e-6);
    }
}
