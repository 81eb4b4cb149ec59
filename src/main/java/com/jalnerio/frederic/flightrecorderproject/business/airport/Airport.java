package com.jalnerio.frederic.flightrecorderproject.business.airport;

import com.google.android.gms.maps.model.LatLng;
import com.jalnerio.frederic.flightrecorderproject.utils.MathUtils;

/**
 * One airfield of the airports file: ICAO code, name, position and altitude in feet.
 */
public class Airport {

    String icao;
    String name;
    LatLng position;
    // altitude in ft, NaN when the file gives none
    double altitude = Double.NaN;

    /**
     * The altitude stays NaN until setAltitude is called.
     */
    public Airport(String _icao, String _name, double _latitude, double _longitude) {
        icao = _icao;
        name = _name;
        position = new LatLng(_latitude, _longitude);
    }

    public String getIcao() {
        return icao;
    }

    public String getName() {
        return name;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(float _altitudeFt) {
        // The value is stored as given with no conversion, so it must already be in feet.
        altitude = _altitudeFt;
    }

    /**
     * @return the distance from the airfield to the position, in km
     */
    public double computeDistance(double _latitude, double _longitude) {
        // The position is kept as a LatLng so that it can go straight into MathUtils.distance.
        return MathUtils.distance(position, new LatLng(_latitude, _longitude));
    }
}
