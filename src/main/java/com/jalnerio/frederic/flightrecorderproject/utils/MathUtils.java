package com.jalnerio.frederic.flightrecorderproject.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Number parsing, great-circle distance and bearing, and axis rounding.
 */
public class MathUtils {

    // Mean Earth radius, in km
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Reads a CSV value. The empty field is the "no value" token written by AircraftParameters and
     * gives NaN; other text that is not a number throws NumberFormatException.
     */
    public static float parseFloat(String _value) {
        if ((_value == null) || (_value.length() == 0)) {
            // An empty field gives NaN. Any other text goes to Float.parseFloat.
            return Float.NaN;
        }
        return Float.parseFloat(_value);
    }

    /**
     * Great-circle (haversine) distance between two positions.
     *
     * @return the distance in km, NaN when either position is null
     */
    public static double distance(LatLng _from, LatLng _to) {
        if ((_from == null) || (_to == null)) {
            return Double.NaN;
        }
        double lat1 = Math.toRadians(_from.latitude);
        double lat2 = Math.toRadians(_to.latitude);
        double deltaLat = lat2 - lat1;
        double deltaLon = Math.toRadians(_to.longitude - _from.longitude);

        double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2);
        // Example: one degree of latitude along a meridian gives 6371 × π / 180 ≈ 111.2 km.
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Initial great-circle bearing from one position to another.
     *
     * @return degrees clockwise from north, in [0, 360); NaN when either position is null
     */
    public static double bearing(LatLng _from, LatLng _to) {
        if ((_from == null) || (_to == null)) {
            return Double.NaN;
        }
        double lat1 = Math.toRadians(_from.latitude);
        double lat2 = Math.toRadians(_to.latitude);
        double deltaLon = Math.toRadians(_to.longitude - _from.longitude);

        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);
        // atan2 gives -180..180; adding 360 and taking % 360 maps it to [0, 360). Example: -90
        // (west) gives 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Rounds a value down (or up) to a multiple of the step, e.g. 123 with step 50 gives 100 down
     * and 150 up. A NaN or infinite value, a step that is not positive, or a result too large for a
     * float gives the value back as is.
     */
    public static float roundNumber(float _value, float _step, boolean _up) {
        // !(_step > 0) also rejects a NaN step.
        if (Float.isNaN(_value) || Float.isInfinite(_value) || !(_step > 0) || Float.isInfinite(_step)) {
            return _value;
        }
        // The division is done in double to keep precision. Negative values round away from zero
        // going down: -123 with step 50 gives -150.
        double steps = (double) _value / _step;
        double rounded = (_up ? Math.ceil(steps) : Math.floor(steps)) * _step;
        // A value near Float.MAX_VALUE rounded up by a large step would overflow to infinity.
        if (Float.isInfinite((float) rounded)) {
            return _value;
        }
        return (float) rounded;
    }
}
