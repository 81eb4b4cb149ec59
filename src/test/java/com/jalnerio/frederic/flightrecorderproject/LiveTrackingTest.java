/*
 * Tests the home screen's tracking switch and the positions sent while recording, against a server
 * started on port 80 for each test's own login. UserConfiguration and the LiveTrack24 session are
 * reset in setUp before the activity starts. The recording test drives GPS fixes and sensor
 * samples by hand, in 100 ms steps, and then counts what the server received.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.widget.CompoundButton;
import android.widget.Spinner;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The welcome switch connects to LiveTrack24 (the stand-in server); while recording,
// positions go out every configured period and the track end goes out at the stop.
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    /**
     * Stays null in tests that start no server, which is why tearDown checks it.
     */
    StandInServer server = null;
    HomepageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // the app's LiveTrack24 session and this flag outlive a test in Robolectric's sandbox
        LiveTrack24.getLiveTrack24().disconnect();
        // The flag is set back to true before every test, so the first switch click without an
        // account opens the settings screen.
        UserConfiguration.getUserConf().setLiveTrackConfPageNeverOpen(true);
        activity = AppHost.start().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // each test's own account, so no LiveTrack24 session of another test is reused
    private void serverFor(String _login) throws Exception {
        // Each server accepts only the given login, with the password "secret".
        server = new StandInServer(_login, "secret", "Jean Pilote", LiveTrack24.SECRET_KEY);
        server.start(80);
    }

    private CompoundButton trackingSwitch() {
        return (CompoundButton) AppScreens.screen(activity, "home").getView().findViewById(R.id.switch_tracking);
    }

    @Test
    public void withoutAnAccountTheSwitchOpensTheSettingsOnce() {
        // With no account stored, the first click opens the livetrack24_config screen.
        trackingSwitch().performClick();
        AppHost.runClock(1000);
        assertNotNull(AppScreens.screen(activity, "livetrack24_config"));

        activity.onBackPressed();
        AppHost.runClock(1000);
        // After the settings screen has been shown once, switching again shows a toast instead of
        // reopening it.
        trackingSwitch().performClick();
        trackingSwitch().performClick();
        AppHost.runClock(1000);
        assertNull(AppScreens.screen(activity, "livetrack24_config"));
        assertEquals("You should configure your LiveTrack24 account.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchConnectsWithTheAccountAndDisconnects() throws Exception {
        serverFor("switch.pilot");
        UserConfiguration.getUserConf().setLiveTrackingLoginPassword("switch.pilot", "secret");
        // Half a second of clock lets the login finish before the toast and the connection are
        // checked.
        trackingSwitch().performClick();
        AppHost.runClock(500);
        assertEquals("LiveTrack24 is ready for Jean Pilote.", ShadowToast.getTextOfLatestToast());
        assertTrue(LiveTrack24.getLiveTrack24().isConnected());

        // The second click disconnects straight away, with no clock advance, and clears the
        // live-tracked flag.
        trackingSwitch().performClick();
        assertFalse(LiveTrack24.getLiveTrack24().isConnected());
        assertFalse(UserConfiguration.getUserConf().isLiveTracked());
    }

    @Test
    public void aRefusedAccountTurnsTheSwitchOff() throws Exception {
        serverFor("refused.pilot");
        UserConfiguration.getUserConf().setLiveTrackingLoginPassword("refused.pilot", "wrong");
        // The server refuses the wrong password; the switch must then fall back to off and the
        // live-tracked flag stay false.
        trackingSwitch().performClick();
        AppHost.runClock(500);
        assertEquals("LiveTrack24: wrong password !", ShadowToast.getTextOfLatestToast());
        assertFalse(trackingSwitch().isChecked());
        assertFalse(UserConfiguration.getUserConf().isLiveTracked());
    }

    @Test
    public void aRecordingSendsAPositionEveryPeriodThenTheTrackEnd() throws Exception {
        serverFor("recording.pilot");
        // liveTrack24Account leaves the settings screen in front, so its refresh spinner can be
        // set next.
        AppScreens.liveTrack24Account(activity, "recording.pilot", "secret");
        ((Spinner) AppScreens.screen(activity, "livetrack24_config").getView().findViewById(R.id.refresh_spinner)).setSelection(1);
        AppHost.runClock(500);
        // Spinner index 1 sets the sending period to 5.
        assertEquals(5, UserConfiguration.getUserConf().getPeriodFT24());
        activity.onBackPressed();
        AppHost.runClock(1000);
        trackingSwitch().performClick();
        // This fix, at longitude 2.1000, is the one known when recording starts, and it goes into
        // the first position sent.
        AppHost.gps(AppHost.fix(48.7519, 2.1000, 160, 30));

        AppScreens.startRecording(activity);
        // 12 s of sensor time, a sample every 100 ms and a new fix every second
        for (int tenth = 1; tenth <= 120; tenth++) {
            if (tenth % 10 == 0) {
                // tenth / 10 is an integer division, 1 to 12, so the fixes step through longitudes
                // 2.101 to 2.112.
                AppHost.gps(AppHost.fix(48.7519, 2.1000 + tenth / 10 * 0.001, 160, 30));
            }
            // The sensor timestamp is tenth × 10^8 ns, that is tenth × 0.1 s, so the loop covers
            // 0.1 s to 12.0 s.
            AppHost.sensors(tenth * 100000000L, 0, 0.5f, 0.2f, 9.8f, 1000f);
            AppHost.runClock(100);
        }
        AppScreens.stopRecording(activity);

        // sent at 0.1 s, then past each 5 s of sensor time: 5.1 s and 10.2 s
        assertEquals(3, server.positions.size());
        String[] longitudes = {"2.1", "2.105", "2.11"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> position = server.positions.get(i);
            // Packets are numbered from 1, in the order they were sent.
            assertEquals(Integer.toString(i + 1), position.get("packet"));
            assertEquals("48.7519", position.get("latitude"));
            assertEquals(longitudes[i], position.get("longitude"));
            assertEquals("160.0", position.get("altitude"));
        }
        assertEquals(1, server.trackEnds.size());
        // The track end is the fourth packet and uses the same session as the positions.
        assertEquals("4", server.trackEnds.get(0).get("packet"));
        assertEquals(server.positions.get(0).get("session"), server.trackEnds.get(0).get("session"));
    }
}
