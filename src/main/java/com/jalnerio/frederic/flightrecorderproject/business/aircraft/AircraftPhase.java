package com.jalnerio.frederic.flightrecorderproject.business.aircraft;

import android.app.Activity;
import android.location.Location;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.airport.Airport;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;

/**
 * The flight-phase state machine, fed one position per sample (recorded or replayed).
 *
 * Phases, numbered in the order of constantForGeneralUse's labels:
 * 0 stopped on ground, 1 taxiing, 2 rolling (take-off run), 3 climbing, 4 flying, 5 landing.
 * Rules, with the speed in kt and T the flight threshold speed:
 * - on ground (0, 1, 2): at T or faster -> 3; else below 3 kt -> 0, below T/2 -> 1, otherwise 2
 * - climbing (3): below T -> 5; no new altitude maximum (50 ft above the last one) for 30 s -> 4
 * - flying (4): below T -> 5
 * - landing (5): at T or faster again -> 3 (go-around); below 3 kt -> 0; below T/2 -> 1
 * A new phase is taken only once its condition has held for 3 s of samples, so a single wrong
 * fix changes nothing. A position without a speed, or no position, changes nothing.
 */
public class AircraftPhase {

    private static final int STOPPED_ON_GROUND = 0;
    private static final int TAXIING = 1;
    private static final int ROLLING = 2;
    private static final int CLIMBING = 3;
    private static final int FLIGHTING = 4;
    private static final int LANDING = 5;

    private static final String[] LABELS = {constantForGeneralUse.STOPPED_ON_GROUND,
            constantForGeneralUse.TAXIING, constantForGeneralUse.ROLLING, constantForGeneralUse.CLIMBING,
            constantForGeneralUse.FLIGHTING, constantForGeneralUse.LANDING};

    // below this speed the aircraft is stopped, kt
    private static final float STOPPED_SPEED_KT = 3f;
    // how long a new phase's condition must hold before the phase changes, ms
    private static final long CONFIRMATION_MS = 3000;
    // the climb is over when the altitude has made no new maximum for this long, ms
    private static final long CLIMB_END_MS = 30000;
    // rise above the last maximum that counts as a new maximum (GPS altitude noise), ft
    private static final double CLIMB_MARGIN_FT = 50;

    /**
     * The phase numbers index LABELS here and MARKERS in PhaseChangeInfo, so both must keep this
     * order.
     */
    int phase = STOPPED_ON_GROUND;
    // label of the current phase
    public String label;

    // nominal time between two updates, ms
    long periodMs;
    float thresholdSpeedKt;

    // the phase whose condition holds, and for how long
    int pendingPhase = -1;
    long pendingMs = 0;

    // climb tracking
    double maxAltitudeFt = Double.NaN;
    long sinceMaxAltitudeMs = 0;

    /**
     * The airport and the activity are taken as the callers give them (either may be null): the
     * rules need only the positions. The first phase comes from the first position's speed.
     */
    public AircraftPhase(Location _location, Airport _airport, Activity _activity, int _periodMs) {
        // The period is at least 1 ms, so the confirmation and climb counters always advance.
        periodMs = Math.max(1, _periodMs);
        // The threshold is read once. Later changes reach this object only through
        // setFlightThresholdSpeed.
        thresholdSpeedKt = UserConfiguration.getUserConf().getFlightThresholdSpeedKt();

        float speedKt = getSpeedKt(_location);
        if (!Float.isNaN(speedKt)) {
            // a recording started in flight
            if (speedKt >= thresholdSpeedKt) {
                phase = FLIGHTING;
            } else {
                phase = getGroundPhase(speedKt);
            }
        }
        // A first position without a speed leaves the phase as stopped on ground.
        label = LABELS[phase];
    }

    // the speed above which the aircraft flies, kt
    public void setFlightThresholdSpeed(int _speedKt) {
        thresholdSpeedKt = _speedKt;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * Takes the next sample.
     *
     * @param _location the position, may be null
     * @return 1 if the phase changed with this sample, 0 otherwise
     */
    public int updateData(Location _location) {
        if (_location == null) {
            return 0;
        }

        // Climb tracking runs before the target is computed, so this sample already counts toward
        // the 30 s without a new maximum.
        if (phase == CLIMBING) {
            trackClimb(_location);
        }

        int target = getTargetPhase(getSpeedKt(_location));

        // A sample that points back to the current phase cancels any pending change, so the 3 s
        // must hold without a break.
        if (target == phase) {
            pendingPhase = -1;
            pendingMs = 0;
            return 0;
        }

        // With a 1000 ms period, the third sample in a row for the same target reaches 3000 ms and
        // changes the phase. A different target restarts the count at one period.
        if (target == pendingPhase) {
            pendingMs += periodMs;
        } else {
            pendingPhase = target;
            pendingMs = periodMs;
        }

        if (pendingMs < CONFIRMATION_MS) {
            return 0;
        }

        phase = target;
        label = LABELS[phase];
        pendingPhase = -1;
        pendingMs = 0;
        // Entering the climb takes the current altitude as the first maximum, which is NaN without
        // altitude, and restarts the 30 s count.
        if (phase == CLIMBING) {
            maxAltitudeFt = getAltitudeFt(_location);
            sinceMaxAltitudeMs = 0;
        }
        return 1;
    }

    // the phase the rules give for this speed, from the current phase
    private int getTargetPhase(float _speedKt) {
        // Returning the current phase also clears any pending change in updateData, so a sample
        // without a speed restarts the 3 s confirmation.
        if (Float.isNaN(_speedKt)) {
            return phase;
        }
        boolean fast = (_speedKt >= thresholdSpeedKt);

        switch (phase) {
            case CLIMBING:
                if (!fast) {
                    return LANDING;
                }
                if (sinceMaxAltitudeMs >= CLIMB_END_MS) {
                    return FLIGHTING;
                }
                return CLIMBING;
            case FLIGHTING:
                return fast ? FLIGHTING : LANDING;
            case LANDING:
                if (fast) {
                    return CLIMBING;
                }
                // Between T/2 and T the aircraft stays in landing. For example, with T = 50 kt, 30
                // kt stays landing and 20 kt gives taxiing.
                if (_speedKt < thresholdSpeedKt / 2) {
                    return getGroundPhase(_speedKt);
                }
                return LANDING;
            default:
                // Ground phases (0, 1 and 2) move between themselves by speed, or go straight to
                // climbing.
                return fast ? CLIMBING : getGroundPhase(_speedKt);
        }
    }

    private int getGroundPhase(float _speedKt) {
        if (_speedKt < STOPPED_SPEED_KT) {
            return STOPPED_ON_GROUND;
        }
        // For example, with T = 50 kt: below 3 kt is stopped, 3 kt up to 25 kt is taxiing, and 25
        // kt up to 50 kt is rolling.
        if (_speedKt < thresholdSpeedKt / 2) {
            return TAXIING;
        }
        return ROLLING;
    }

    // Counts the time since the altitude last rose by the margin; without altitude it just runs
    private void trackClimb(Location _location) {
        double altitudeFt = getAltitudeFt(_location);
        if (!Double.isNaN(altitudeFt)
                && (Double.isNaN(maxAltitudeFt) || (altitudeFt > maxAltitudeFt + CLIMB_MARGIN_FT))) {
            maxAltitudeFt = altitudeFt;
            sinceMaxAltitudeMs = 0;
        } else {
            sinceMaxAltitudeMs += periodMs;
        }
    }

    // Location speed is in m/s; NaN when there is no position or no speed
    private static float getSpeedKt(Location _location) {
        if ((_location == null) || !_location.hasSpeed()) {
            return Float.NaN;
        }
        return (float) (_location.getSpeed() * constantForGeneralUse.M_SEC_TO_KT);
    }

    // Location altitude is in m; NaN when there is none
    private static double getAltitudeFt(Location _location) {
        // The location must not be null here; both callers pass a position already checked.
        if (!_location.hasAltitude()) {
            return Double.NaN;
        }
        return _location.getAltitude() * constantForGeneralUse.M_TO_FT;
    }
}
