/*
 * Checks drawer row 0. Its label names the orientation a tap would switch to, and each tap
 * requests that orientation. A first start in a landscape configuration begins in the landscape
 * state.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;

// Drawer row 0 toggles the screen orientation, and the row offers the other one.
@RunWith(RobolectricTestRunner.class)
public class DrawerOrientationTest {

    /**
     * The drawer adapter's items are maps; the label is the "TEXT" value of item 0, read from the
     * data rather than from a row view.
     */
    private static Object rowText(HomepageActivity _activity) {
        ListView drawer = (ListView) _activity.findViewById(R.id.left_drawer);
        return ((Map<?, ?>) drawer.getAdapter().getItem(0)).get("TEXT");
    }

    @Test
    public void drawerRowZeroTogglesTheOrientation() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        assertEquals("To landscape", rowText(activity));

        // First tap: landscape is requested, the stored user orientation is 0, and the label now
        // offers portrait.
        AppScreens.drawerRow(activity, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(0, UserConfiguration.getUserConf().getUserOrientation());
        assertEquals("To portrait", rowText(activity));

        // Second tap goes back to portrait, so the toggle works in both directions.
        AppScreens.drawerRow(activity, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("To landscape", rowText(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void aFirstStartHeldInLandscapeKeepsLandscape() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        assertEquals(0, UserConfiguration.getUserConf().getUserOrientation());
        assertEquals("To portrait", rowText(activity));
    }
}
