/*
 * Represents one recorded flight point: position, epoch, phase and an array of parameter values
 * whose positions come from AircraftParameters.getIndexOfParameterId. The constructor copies the
 * values and, when a position is given, builds an Android Location carrying altitude and speed
 * taken from parameters 4 and 5. Each value lookup goes through getValueFromParameterId; the unit
 * variant converts for the metric units mode, and the rounded variants format through
 * AircraftParameters. getLatLng and getValue let the polyline overlay read the point and any
 * parameter.
 */
package com.jalnerio.frederic.flightrecorderproject.business;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.gui.ColoredPolylineTileOverlay;

public class FlightSample implements ColoredPolylineTileOverlay.PointHolder  {

    Location location=null;
    LatLng latLong=null;
    long epoch=0;

    /**
     * Phase starts at 1 until setPhase changes it.
     */
    int phase = 1;
    float[] availableParameterValues;
    int defaultParameterId = 4;

    public FlightSample(LatLng pos, float[] _availableParameterValues) {
        latLong = pos;
        // Cloning keeps later writes to the caller's array out of this sample; the array must be
        // long enough for every index AircraftParameters returns.
        availableParameterValues = _availableParameterValues.clone();
        // Without a position no Location exists, and the altitude and speed steps below are
        // skipped.
        if(latLong != null) {
            location = new Location("x");
            location.setLatitude(latLong.latitude);
            location.setLongitude(latLong.longitude);

        }
        else
        {
            location = null;
        }
        // An index of -1 means the parameter is not configured, so the Location keeps no altitude;
        // the stored value is multiplied by FT_TO_M.
        int indexAlt = AircraftParameters.getIndexOfParameterId(4);
        if (indexAlt != -1 && location!=null) {
            location.setAltitude(availableParameterValues[indexAlt]*constantForGeneralUse.FT_TO_M);
        }
        int indexSpeed = AircraftParameters.getIndexOfParameterId(5);
        if (indexSpeed != -1 && location != null) {
            // The speed is stored in kt and converted to m/s for the Location.
            location.setSpeed((float) (availableParameterValues[indexSpeed] / constantForGeneralUse.M_SEC_TO_KT));
        }

    }

    public Location getLocation() {return location; }
    public LatLng getLatLong() {
        return latLong;
    }
    /**
     * Only latLong changes; the Location built in the constructor keeps the old coordinates.
     */
    public void setLatLong(LatLng latLong) {
        this.latLong = latLong;
    }
    public long getEpoch() {
        return epoch;
    }
    public String getEpochAsString() {
        return Long.toString(epoch);
    }
    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }
    /**
     * Long.parseLong throws NumberFormatException on non-numeric text.
     */
    public void setEpochAsString(String epoch) {
        this.epoch = Long.parseLong(epoch);
    }

    /**
     * Returns NaN when the id has no index, so callers see a missing parameter as NaN.
     */
    public float getValueFromParameterId(int parameterId) {
        float value = Float.NaN;
        int index = AircraftParameters.getIndexOfParameterId(parameterId);
        if(index >= 0) {
            value = availableParameterValues[index];
        }
        return value;
    }

    /**
     * Converts only when the flight mode uses UNITS_KMH_M_KM; otherwise the stored value returns
     * unchanged, e.g. id 5 becomes value times KT_TO_KMH in that mode, and NaN stays NaN.
     */
    public float getValueWithUnitFromParameterId(int _parameterId, int _flightMode){
        float value = getValueFromParameterId(_parameterId);
        float unitsValue = value;

        if(_parameterId == 4) {
            //Altitude
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM)
                unitsValue = (float) (value * constantForGeneralUse.FT_TO_M);
        }
        else if (_parameterId == 5) {
            //Speed
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM)
                unitsValue = (float) (value * constantForGeneralUse.KT_TO_KMH);

        }
        else if (_parameterId == 18) {
            // Parameter 18 uses the same FT_TO_M factor as altitude.
            if (UserConfiguration.getUserConf().getUnitsMode(_flightMode) == UserConfiguration.UNITS_KMH_M_KM)
                unitsValue = (float) (value * constantForGeneralUse.FT_TO_M);

        }
        return unitsValue;
    }

    /**
     * Rounds the raw stored value, with no unit conversion.
     */
    public String getRoundedValueFromParameterId(int parameterId) {
        return AircraftParameters.getRoundedParamValue(parameterId, getValueFromParameterId( parameterId));
    }

    public String getRoundedValueWithUnitFromParameterId(int parameterId, int _flightMode) {
        return AircraftParameters.getRoundedParamValue(parameterId, getValueWithUnitFromParameterId( parameterId,_flightMode));
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    @Override
    public LatLng getLatLng() {
        return latLong;
    }

    /**
     * The float is widened to double, so a missing parameter still reads as NaN.
     */
    @Override
    public double getValue(int _parameterId) {
        return getValueFromParameterId(_parameterId);
    }
}
