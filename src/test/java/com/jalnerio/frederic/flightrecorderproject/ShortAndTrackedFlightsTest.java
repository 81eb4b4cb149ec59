/*
 * Each test writes a flight with RecordedFlight.write before the activity starts, so it is in the
 * folder when AppScreens.openFlight opens the first flight (index 0). The tests then check the
 * map's sample count and the flight info texts, read through the text helper. A flight may hold
 * one data line, none, or a battery that stays at 80 with a live-track id.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// Flights at the edges of what the map and the flight info rest on: a recording stopped after
// its first sample, and a live-tracked flight whose battery did not drop.
@RunWith(RobolectricTestRunner.class)
public class ShortAndTrackedFlightsTest {

    @Test
    public void oneSampleFlightReplaysAndChangesParameter() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // With _samples at 1 the synthesis gets a recorded time of (1 - 1) * 1000 = 0 ms and a
        // count of 1, and the battery falls from 80 to 65.
        RecordedFlight.write("travel", "Toussus le Noble", 1700000000000L, 1, 65f, null);
        HomepageActivity activity = AppHost.start().get();
        AppScreens.openFlight(activity, 0);

        // its recorded time is 0 ms: the mean over 30 s must not divide by a period of 0
        activity.onNavigationItemSelected(1, 1);
        MapLocationFragment map = (MapLocationFragment) AppScreens.screen(activity, "flight_map");
        // The single data line gives the map exactly one sample.
        assertEquals(1, map.getData().getSampleCount());

        shadowOf(activity).clickMenuItem(R.id.action_info_flight);
        AppHost.runClock(1000);
        Fragment info = AppScreens.screen(activity, "flight_info");
        assertEquals("0s", text(info, R.id.textViewTotalTime));
        // With a 0 s span, the departure and the arrival show the same time.
        assertEquals(text(info, R.id.textViewDepartureTime), text(info, R.id.textViewArrivalTime));
    }

    @Test
    public void flightWithoutSamplesOpensOnTheMapAndInfo() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // a recording stopped before its first data line: the CSV holds only its header
        RecordedFlight.write("travel", "Toussus le Noble", 1700000000000L, 0, 80f, null);
        HomepageActivity activity = AppHost.start().get();
        AppScreens.openFlight(activity, 0);
        MapLocationFragment map = (MapLocationFragment) AppScreens.screen(activity, "flight_map");
        // No data line was written, so the map holds 0 samples.
        assertEquals(0, map.getData().getSampleCount());
        // Opening a recorded flight leaves the lock mode off.
        assertFalse(activity.getLockMode());

        // the drop-down, then a tap on the scrub button
        activity.onNavigationItemSelected(1, 1);
        View button = map.getView().findViewById(R.id.navbutton);
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 100 ms apart, make a tap; both events use time as
        // their down time.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 10, 0));

        shadowOf(activity).clickMenuItem(R.id.action_info_flight);
        AppHost.runClock(1000);
        // The synthesis holds (0 - 1) * 1000 = -1000 ms and 0 samples, and the info shows an empty
        // total time.
        assertEquals("", text(AppScreens.screen(activity, "flight_info"), R.id.textViewTotalTime));
    }

    @Test
    public void trackedFlightLinksToLiveTrack24() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // The start and end battery are both 80, which the info shows as "on charge"; the flight
        // carries live-track id 1234567.
        RecordedFlight.write("travel", "Toussus le Noble", 1700000000000L, RecordedFlight.SAMPLES, 80f, "1234567");
        HomepageActivity activity = AppHost.start().get();
        // The login is set after the app starts and before the flight opens; the expected link is
        // built from this login, not from the flight's id.
        UserConfiguration.getUserConf().setLiveTrackingLoginPassword("pilot24", "secret");
        AppScreens.openFlight(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_info_flight);
        AppHost.runClock(1000);
        Fragment info = AppScreens.screen(activity, "flight_info");
        assertEquals("on charge", text(info, R.id.textViewBattery));
        TextView link = (TextView) info.getView().findViewById(R.id.textViewLiveTrackLink);
        assertEquals("click here", link.getText().toString());
        // The spans are taken over the whole link text, and the first span's URL is checked.
        URLSpan[] urls = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://www.livetrack24.com/user/pilot24", urls[0].getURL());
    }

    /**
     * Reads the text of view _id inside the fragment's view as a String.
     */
    private static String text(Fragment _fragment, int _id) {
        return ((TextView) _fragment.getView().findViewById(_id)).getText().toString();
    }
}
