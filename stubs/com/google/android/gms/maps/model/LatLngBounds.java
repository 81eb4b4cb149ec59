// Stand-in for Google Play services' maps.model.LatLngBounds: the served builds lack the called
// API and need the device's Play services app.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    // A southwest longitude above the northeast one means the bounds cross the 180th meridian.
    public LatLngBounds(LatLng _southwest, LatLng _northeast) {
        southwest = _southwest;
        northeast = _northeast;
    }

    public boolean contains(LatLng _point) {
        return southwest.latitude <= _point.latitude && _point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, _point.longitude);
    }

    private static boolean containsLongitude(double _west, double _east, double _longitude) {
        if (_west <= _east) {
            return _west <= _longitude && _longitude <= _east;
        }
        return _west <= _longitude || _longitude <= _east;
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        // Like the real one, a null point throws a NullPointerException.
        public Builder include(LatLng _point) {
            south = Math.min(south, _point.latitude);
            north = Math.max(north, _point.latitude);
            double longitude = _point.longitude;
            if (Double.isNaN(west)) {
                west = longitude;
                east = longitude;
            } else if (!containsLongitude(west, east, longitude)) {
                // Grow on the side that gives the narrower bounds.
                if ((west - longitude + 360.0) % 360.0 < (longitude - east + 360.0) % 360.0) {
                    west = longitude;
                } else {
                    east = longitude;
                }
            }
            return this;
        }

        /**
         * Building with no point included gives NaN longitudes; the real builder throws
         * IllegalStateException.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
