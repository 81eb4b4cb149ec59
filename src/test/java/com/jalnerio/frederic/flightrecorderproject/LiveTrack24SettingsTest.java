/*
 * Checks the LiveTrack24 account screen against a server started on port 80 for one login,
 * password, display name and LiveTrack24.SECRET_KEY. AppScreens.liveTrack24Account returns the
 * message the app shows. Each test stops and restarts the server as it needs.
 */
package com.jalnerio.frederic.flightrecorderproject;

import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

// The LiveTrack24 settings check the account against the stand-in server and show the
// result.
@RunWith(RobolectricTestRunner.class)
public class LiveTrack24SettingsTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with a fresh server for
     * settings.pilot.
     */
    StandInServer server = new StandInServer("settings.pilot", "secret", "Jean Pilote", LiveTrack24.SECRET_KEY);
    HomepageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // the app's LiveTrack24 session outlives a test in Robolectric's sandbox
        LiveTrack24.getLiveTrack24().disconnect();
        // The session is dropped before the server starts, so the first check in each test does a
        // real login.
        server.start(80);
        activity = AppHost.start().get();
    }

    @After
    public void tearDown() {
        // The server is stopped after each test; a test that replaced or stopped it itself leaves
        // the current one to stop here.
        server.stop();
    }

    @Test
    public void theGoodAccountIsReady() {
        assertEquals("LiveTrack24 is ready for Jean Pilote.",
                AppScreens.liveTrack24Account(activity, "settings.pilot", "secret"));
    }

    @Test
    public void aWrongPasswordAndNoServerAreTold() {
        assertEquals("LiveTrack24: wrong password !",
                AppScreens.liveTrack24Account(activity, "settings.pilot", "wrong"));
        // With the server stopped, the same good password must give the "not available" message,
        // which has two spaces after the colon.
        server.stop();
        // The back press comes before the second account check is made.
        activity.onBackPressed();
        assertEquals("LiveTrack24:  not available or network failed !",
                AppScreens.liveTrack24Account(activity, "settings.pilot", "secret"));
    }

    @Test
    public void aPasswordWithASpaceSlashAndHashLogsIn() throws Exception {
        // The server is replaced by one whose password holds a space, a slash and a hash, all
        // characters with meaning in a URL; the login must still succeed.
        server.stop();
        server = new StandInServer("settings.pilot", "my pass/word#1", "Jean Pilote", LiveTrack24.SECRET_KEY);
        server.start(80);
        assertEquals("LiveTrack24 is ready for Jean Pilote.",
                AppScreens.liveTrack24Account(activity, "settings.pilot", "my pass/word#1"));
    }
}
