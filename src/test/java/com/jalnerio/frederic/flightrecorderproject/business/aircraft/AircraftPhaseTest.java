package com.jalnerio.frederic.flightrecorderproject.business.aircraft;

import android.location.Location;

import com.jalnerio.frederic.flightrecorderproject.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

// A synthetic flight, one fix a second: the phase goes from the ground to the air (4) and back, and
// each change is reported once.
@RunWith(RobolectricTestRunner.class)
public class AircraftPhaseTest {

    /**
     * 1 kt in m/s, to turn the speeds given in kt into fix speeds.
     */
    private static final double KT = 1 / 1.94384449; // m/s

    private final List<Integer> changes = new ArrayList<Integer>();
    private AircraftPhase phase;
    /**
     * Starting altitude in m, moved by each climb or descent second.
     */
    private double altitude = 150;

    @Test
    public void takeOffAndLandingGoThroughAirborneAndBackOnce() {
        // no fix and no airport yet: nothing throws
        assertEquals(0, new AircraftPhase(null, null, null, 1000).updateData(null));

        // The first fix is at rest, so the phase starts at 0.
        phase = new AircraftPhase(AppHost.fix(43.6, 1.45, altitude, 0), null, null, 1000);
        phase.setFlightThresholdSpeed(40);
        assertEquals(0, phase.getPhase());

        fly(10, 0, 0);        // stopped
        fly(20, 10, 0);       // taxiing
        fly(10, 30, 0);       // take-off run
        fly(60, 80, 10);      // climb, 10 m/s
        fly(120, 100, 0);     // cruise
        fly(5, -1, 0);        // fix lost
        fly(60, 70, -9);      // descent
        fly(10, 30, 0);       // landing roll
        fly(20, 10, 0);       // taxi back
        fly(10, 0, 0);        // stopped

        // Every phase change shows once, in order. From the air (4) it goes to 5, then 1, then
        // back to 0.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 1, 0), changes);
    }

    // _seconds fixes at _speedKt (no fix when negative), climbing at _vzMs
    private void fly(int _seconds, double _speedKt, double _vzMs) {
        for (int i = 0; i < _seconds; i++) {
            // Altitude moves before each fix, e.g. 60 s at 10 m/s adds 600 m.
            altitude += _vzMs;
            Location fix = (_speedKt < 0) ? null : AppHost.fix(43.6, 1.45, altitude, (float) (_speedKt * KT));
            int before = phase.getPhase();
            // updateData returns 1 exactly when the phase changed. Otherwise the phase must be as
            // it was.
            if (phase.updateData(fix) == 1) {
                assertNotEquals(before, phase.getPhase());
                changes.add(phase.getPhase());
            } else {
                assertEquals(before, phase.getPhase());
            }
        }
    }
}
