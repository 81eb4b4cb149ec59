/*
 * A StandInServer runs on port 80 around each test. A flight is recorded from the record button to
 * the stop bar, and the two events the server received are checked in order. FLIGHT_START carries
 * the first fix, the time, the pilot details and the airport; FLIGHT_STOP carries the last fix.
 * With no fix at all, the position fields are empty and the airport is "unknown".
 */
package com.jalnerio.frederic.flightrecorderproject;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// A recording sends FLIGHT_START and FLIGHT_STOP, with their data, to the flight event
// service (the stand-in server).
@RunWith(RobolectricTestRunner.class)
public class FlightEventsTest {

    /**
     * A field initializer, so each test gets a server of its own, since JUnit builds a new test
     * instance per test method.
     */
    StandInServer server = new StandInServer("events.pilot", "secret", "Jean Pilote", "key");
    HomepageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // Started before the activity, so any request made while the app starts finds it
        // listening.
        server.start(80);
        activity = AppHost.start().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that port 80 is free for the next test's server.
        server.stop();
    }

    @Test
    public void aRecordingSendsItsStartAndStop() {
        UserConfiguration.getUserConf().setPilotName("Jean Dupont");
        UserConfiguration.getUserConf().setAircraftModel("DR400");
        UserConfiguration.getUserConf().setRegistration("F-GABC");
        AppHost.gps(AppHost.fix(48.7519, 2.1061, 160, 0));
        // Read before recording starts, so FLIGHT_START's timestamp must fall between this moment
        // and the moment of the check.
        long before = System.currentTimeMillis();
        AppScreens.startRecording(activity);
        // A second fix between start and stop; FLIGHT_STOP must carry this one, not the first.
        AppHost.gps(AppHost.fix(48.7530, 2.1100, 170, 0));
        AppScreens.stopRecording(activity);

        assertEquals(2, server.events.size());
        Map<String, String> start = server.events.get(0);
        assertEquals("FLIGHT_START", start.get("event"));
        assertEquals("LITE", start.get("flavor"));
        long timestamp = Long.parseLong(start.get("timestamp"));
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        assertEquals("48.7519", start.get("latitude"));
        assertEquals("2.1061", start.get("longitude"));
        assertEquals("160.0", start.get("altitude"));
        assertEquals("pilot{Jean Dupont} aircraft{DR400} registration{F-GABC}", start.get("details"));
        // The fix at 48.7519, 2.1061 must be matched to the airport name given here; the stop fix
        // checked below is matched to the same name.
        assertEquals("Toussus le Noble (LFPN)", start.get("airport"));

        Map<String, String> stop = server.events.get(1);
        assertEquals("FLIGHT_STOP", stop.get("event"));
        // The trailing zeros of 48.7530 and 2.1100 do not appear in the sent text, while the
        // altitude 170 comes as "170.0".
        assertEquals("48.753", stop.get("latitude"));
        assertEquals("2.11", stop.get("longitude"));
        assertEquals("170.0", stop.get("altitude"));
        assertTrue(stop.get("details").startsWith("block_time{"));
        assertEquals("Toussus le Noble (LFPN)", stop.get("airport"));
    }

    @Test
    public void withoutAFixThePositionIsEmpty() {
        // No gps() call is made in this test, so the app has no fix at either start or stop.
        AppScreens.startRecording(activity);
        AppScreens.stopRecording(activity);

        assertEquals(2, server.events.size());
        for (Map<String, String> event : server.events) {
            assertEquals("", event.get("latitude"));
            assertEquals("", event.get("longitude"));
            assertEquals("", event.get("altitude"));
            assertEquals("unknown", event.get("airport"));
        }
    }
}
