/*
 * Starts the app and checks the home screen: the welcome fragment, the drawer rows, the UTC
 * clock's format and the pitch and roll labels. It then sends one GPS fix and checks the nearest
 * airfield shown.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.fragment.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The start: the welcome screen, the drawer rows, the UTC clock, pitch and roll once set,
// and the nearest airfield once the fix is good.
@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

    @Test
    public void startShowsWelcomeDrawerClockAndNearestAirfield() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();

        // On a plain start, content_frame holds the WelcomeFragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WelcomeFragment);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer shows exactly the rows of drawer_list_base.
        assertEquals(activity.getResources().getStringArray(R.array.drawer_list_base).length,
                drawer.getAdapter().getCount());
        String clock = ((TextView) activity.findViewById(R.id.textViewUtcTimer)).getText().toString();
        // The pattern checks only the format of the clock, not its time; the text is passed as the
        // failure message.
        assertTrue(clock, clock.matches("UTC: \\d\\d:\\d\\d:\\d\\d"));
        // Both angles come out rounded to the nearest degree and shown with one decimal: 12.4
        // gives "12.0 °" and -3.6 gives "-4.0 °".
        activity.setPitchAndRoll(12.4, -3.6);
        assertEquals("12.0 \u00B0", ((TextView) activity.findViewById(R.id.textViewPitch)).getText().toString());
        assertEquals("-4.0 \u00B0", ((TextView) activity.findViewById(R.id.textViewRoll)).getText().toString());

        // Toussus-le-Noble (LFPN), with Paris-Orly (LFPO) and Villacoublay close by
        AppHost.gps(AppHost.fix(48.752, 2.107, 160, 0));
        // Three seconds of clock pass before the airfield label is read.
        AppHost.runClock(3000);
        String airfield = ((TextView) activity.findViewById(R.id.textViewAirport)).getText().toString();
        assertTrue(airfield, airfield.contains("Toussus"));
    }
}
