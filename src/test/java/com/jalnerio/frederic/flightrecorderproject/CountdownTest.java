/*
 * Checks that the record button brings up the count_down screen starting at the configured time,
 * and that once the time is over the recorder screen is shown and count_down is gone.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.CountdownFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.RecorderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The record button starts the countdown, which hands over to the recorder.
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Test
    public void countdownReachesTheRecorder() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        AppHost.gps(AppHost.fix(48.7519, 2.1061, 160, 0));
        // Three seconds of countdown, so the first figure shown must be "3".
        UserConfiguration.getUserConf().setCountDownTime(3);

        activity.findViewById(R.id.fabbutton).performClick();
        // Only 500 ms pass, less than a second, so the figure must still be 3.
        AppHost.runClock(500);
        Fragment countdown = AppScreens.screen(activity, "count_down");
        assertTrue(countdown instanceof CountdownFragment);
        assertEquals("3", ((TextView) countdown.getView().findViewById(R.id.textViewCountdown)).getText().toString());

        // With the 500 ms before, 4000 ms have passed in all, a second more than the 3 s
        // countdown, so the recorder has had time to take over.
        AppHost.runClock(3500);
        assertTrue(AppScreens.screen(activity, "recorder") instanceof RecorderFragment);
        assertNull(AppScreens.screen(activity, "count_down"));
    }
}
