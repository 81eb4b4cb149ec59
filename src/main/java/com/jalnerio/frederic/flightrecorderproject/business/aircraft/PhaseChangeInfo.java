package com.jalnerio.frederic.flightrecorderproject.business.aircraft;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;

/**
 * One change of flight phase in a replayed flight: where it happened, the phases before and after,
 * the label of the new phase, the sample, the direction of the aircraft and the map marker.
 */
public class PhaseChangeInfo {

    // One marker per phase, numbered as AircraftPhase numbers the phases; each one points east
    private static final int[] MARKERS = {R.drawable.phase_marker_0, R.drawable.phase_marker_1,
            R.drawable.phase_marker_2, R.drawable.phase_marker_3, R.drawable.phase_marker_4,
            R.drawable.phase_marker_5};

    Location location;
    int previousPhase;
    int newPhase;
    public String label;
    /**
     * The sample and the marker stay null until they are set.
     */
    FlightSample sample = null;
    // degrees clockwise from north
    int direction = 90;
    Marker marker = null;

    public PhaseChangeInfo(Location _location, int _previousPhase, int _newPhase, String _label) {
        location = _location;
        previousPhase = _previousPhase;
        newPhase = _newPhase;
        label = _label;
    }

    public Location getLocation() {
        return location;
    }

    public FlightSample getSample() {
        return sample;
    }

    public void setSample(FlightSample _sample) {
        sample = _sample;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int _direction) {
        direction = _direction;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker _marker) {
        marker = _marker;
    }

    /**
     * @return the drawable of the new phase's marker
     */
    public int getMarkerResource() {
        // A phase outside 0 to 5 falls back to the first marker instead of throwing.
        if ((newPhase < 0) || (newPhase >= MARKERS.length)) {
            return MARKERS[0];
        }
        return MARKERS[newPhase];
    }
}
