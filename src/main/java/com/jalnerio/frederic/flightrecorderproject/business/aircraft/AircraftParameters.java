package com.jalnerio.frederic.flightrecorderproject.business.aircraft;

import android.location.Location;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.AngleValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.LoadFactorValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.utils.CustomValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.util.Locale;

/**
 * The catalogue of the recorded parameters, and one data line of the CSV file.
 *
 * A parameter id is the index of its column in the CSV data line:
 *  0 time (readable, UTC)      1 epoch (ms)              2 latitude (deg)      3 longitude (deg)
 *  4 GPS altitude (ft)         5 GPS speed (kt)          6 GPS heading (0-360) 7 GPS accuracy (m)
 *  8 Nx (m/s2)                 9 Ny (m/s2)              10 Nz (m/s2)
 * 11-13 pitch, roll, yaw from the rotation vector (deg)
 * 14-16 pitch, roll, yaw as computed by AircraftListener (deg, -180..180)
 * 17 pressure (hPa)           18 pressure altitude (ft) 19 vertical speed (ft/s) 20 flight phase
 * A value that is not known (no fix, no barometer) is written as an empty field.
 */
public class AircraftParameters {

    // The field written for "no value"; MathUtils.parseFloat reads it as NaN
    private static final String NO_VALUE = "";

    /**
     * The position in this array is the parameter id. Inserting or moving a column shifts every id
     * used in NAMES, AVAILABLE_IDS, DISPLAYED_IDS and the switches below. INDEX_OF_ID is sized
     * from this array.
     */
    public static String[] csvHeader = {"TIME(UTC)", "EPOCH(ms)", "LATITUDE(deg)", "LONGITUDE(deg)",
            "ALTITUDE(ft)", "SPEED(kt)", "HEADING(deg)", "ACCURACY(m)",
            "NX(m.s-2)", "NY(m.s-2)", "NZ(m.s-2)",
            "RAW PITCH(deg)", "RAW ROLL(deg)", "RAW YAW(deg)", "PITCH(deg)", "ROLL(deg)", "YAW(deg)",
            "PRESSURE(hPa)", "PRESSURE ALTITUDE(ft)", "VZ(ft.s-1)", "PHASE"};

    // Names of the parameters, by id
    private static final String[] NAMES = {"Time", "Epoch", "Latitude", "Longitude",
            "Altitude", "Speed", "Heading", "GPS accuracy",
            "Nx", "Ny", "Load factor Nz",
            "Raw pitch", "Raw roll", "Raw yaw", "Pitch", "Roll", "Yaw",
            "Pressure", "Pressure altitude", "Vertical speed", "Phase"};

    // The numeric columns a reader turns into sample values: all after the position
    private static final int[] AVAILABLE_IDS = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    // index in AVAILABLE_IDS of each id, -1 when the id is not a sample value
    private static final int[] INDEX_OF_ID = new int[csvHeader.length];

    // The parameters of the map's drop-down list, in order; the first one is shown by default
    private static final int[] DISPLAYED_IDS = {4, 5, 18, 10, 14, 15, 6};

    static {
        // Every id starts at -1, so time, epoch and position, which are not in AVAILABLE_IDS,
        // report no sample index.
        for (int id = 0; id < INDEX_OF_ID.length; id++) {
            INDEX_OF_ID[id] = -1;
        }
        // This is the reverse of AVAILABLE_IDS: id 4 gets index 0, and id 20 gets index 16.
        for (int i = 0; i < AVAILABLE_IDS.length; i++) {
            INDEX_OF_ID[AVAILABLE_IDS[i]] = i;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue

    public static int[] getAvailableParameterId() {
        return AVAILABLE_IDS;
    }

    /**
     * @return the index of the parameter in a sample's values, -1 if the id is not one of them
     */
    public static int getIndexOfParameterId(int _id) {
        // An id outside the columns gives -1 instead of an array index error.
        if ((_id < 0) || (_id >= INDEX_OF_ID.length)) {
            return -1;
        }
        return INDEX_OF_ID[_id];
    }

    /**
     * @return the parameter id at this position of the drop-down list, -1 if there is none
     */
    public static int getParameterIdFromIndex(int _position) {
        if ((_position < 0) || (_position >= DISPLAYED_IDS.length)) {
            return -1;
        }
        return DISPLAYED_IDS[_position];
    }

    // drop-down labels in kt, ft, nm (units mode 2)
    public static String[] getAvailableParameterLabelsMode0() {
        return getDisplayedLabels(UserConfiguration.UNITS_KT_FT_NM);
    }

    // drop-down labels in km/h, m, km (units mode 1)
    public static String[] getAvailableParameterLabelsMode1() {
        return getDisplayedLabels(UserConfiguration.UNITS_KMH_M_KM);
    }

    private static String[] getDisplayedLabels(int _unitsMode) {
        // Labels follow DISPLAYED_IDS order, so position i of the list maps back to its id through
        // getParameterIdFromIndex(i).
        String[] labels = new String[DISPLAYED_IDS.length];
        for (int i = 0; i < DISPLAYED_IDS.length; i++) {
            labels[i] = getParameterLabel(DISPLAYED_IDS[i], _unitsMode);
        }
        return labels;
    }

    /**
     * @return e.g. "Altitude (ft)"; "" for an unknown id
     */
    public static String getParameterLabel(int _id, int _unitsMode) {
        if ((_id < 0) || (_id >= NAMES.length)) {
            return "";
        }
        String unit = getParameterUnit(_id, _unitsMode);
        // Parameters without a unit, such as phase or time, show the bare name.
        if (unit.length() == 0) {
            return NAMES[_id];
        }
        return NAMES[_id] + " (" + unit + ")";
    }

    /**
     * Unit of the values shown for a parameter. Units mode 1 is km/h, m and km; any other mode is
     * kt, ft and nm. Only altitudes and speed are converted by the callers; the others keep the
     * unit they are recorded in.
     */
    public static String getParameterUnit(int _id, int _unitsMode) {
        // Any mode other than the metric one, including an unknown value, falls back to kt and ft.
        boolean metric = (_unitsMode == UserConfiguration.UNITS_KMH_M_KM);
        switch (_id) {
            case 4:
            case 18:
                return metric ? "m" : "ft";
            case 5:
                return metric ? "km/h" : "kt";
            case 2:
            case 3:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return "deg";
            case 7:
                return "m";
            case 8:
            case 9:
            case 10:
                return "m/s2";
            case 17:
                return "hPa";
            case 19:
                return "ft/s";
            case 1:
                return "ms";
            default:
                return "";
        }
    }

    /**
     * @return the step the chart's axis limits are rounded to
     */
    public static float getParamRounding(int _id) {
        // Ids not listed here round to 1.
        switch (_id) {
            case 4:
            case 18:
                return 100f;
            case 5:
            case 14:
            case 15:
            case 16:
                return 10f;
            case 6:
                return 90f;
            default:
                return 1f;
        }
    }

    /**
     * @return the value as text with the decimals that suit the parameter, "N/A" for NaN
     */
    public static String getRoundedParamValue(int _id, float _value) {
        // An empty CSV field is read back as NaN, so a missing value shows as N/A rather than
        // "NaN".
        if (Float.isNaN(_value)) {
            return constantForGeneralUse.NOT_APPLICABLE;
        }
        switch (_id) {
            case 2:
            case 3:
                // Locale.US keeps "." as the decimal separator whatever the device locale. Five
                // decimals of a degree of latitude is about 1 m.
                return String.format(Locale.US, "%.5f", _value);
            case 8:
            case 9:
            case 10:
            case 17:
            case 19:
                return String.format(Locale.US, "%.1f", _value);
            default:
                // Math.round on a float rounds halves up: 12.5 gives 13, and -12.5 gives -12.
                return Long.toString(Math.round(_value));
        }
    }

    /**
     * @return the formatter of the chart's axis labels for a parameter
     */
    public static ValueFormatter getValueFormatter(int _id) {
        switch (_id) {
            case 6:
                return new AngleValueFormatter();
            case 8:
            case 9:
            case 10:
                return new LoadFactorValueFormatter();
            case 17:
            case 19:
                return new CustomValueFormatter("#.#");
            default:
                return new CustomValueFormatter("#");
        }
    }

    // ---------------------------------------------------------------------------------------
    // One data line

    long timestamp = 0;
    /**
     * Until they are set, the NaN fields and a null position are written as empty columns. The
     * time columns are always written, as 0 if no timestamp was set.
     */
    Location loc = null;
    float accX = Float.NaN, accY = Float.NaN, accZ = Float.NaN;
    double pitch = Double.NaN, roll = Double.NaN, yaw = Double.NaN;
    double originalPitch = Double.NaN, originalRoll = Double.NaN, originalYaw = Double.NaN;
    float pressure = Float.NaN;
    float vz = Float.NaN;
    /**
     * Phase 0 is stopped on ground, as AircraftPhase numbers the phases.
     */
    int phase = 0;

    public AircraftParameters() {
    }

    // epoch in ms
    public void setTimestamp(long _timestamp) {
        timestamp = _timestamp;
    }

    // null when there is no fix
    public void setLoc(Location _loc) {
        loc = _loc;
    }

    // raw accelerations, m/s2
    public void setAcc(float _x, float _y, float _z) {
        accX = _x;
        accY = _y;
        accZ = _z;
    }

    public void setAttitude(double _pitch, double _roll, double _yaw) {
        pitch = _pitch;
        roll = _roll;
        yaw = _yaw;
    }

    public void setOriginalAttitude(double _pitch, double _roll, double _yaw) {
        originalPitch = _pitch;
        originalRoll = _roll;
        originalYaw = _yaw;
    }

    // hPa, NaN without a barometer
    public void setPressure(float _pressure) {
        pressure = _pressure;
    }

    // ft/s, NaN while unknown
    public void setVz(float _vz) {
        vz = _vz;
    }

    public void setPhase(int _phase) {
        phase = _phase;
    }

    /**
     * @return the fields of the data line, in the order of csvHeader
     */
    public String[] getCsvEntries() {
        // Every column starts as the empty field, so a column skipped below, such as the position
        // without a fix, is empty rather than null.
        String[] entries = new String[csvHeader.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = NO_VALUE;
        }

        entries[0] = TimeUtils.getTimestampAsString(timestamp);
        entries[1] = Long.toString(timestamp);

        if (loc != null) {
            // Latitude and longitude keep full double precision. The other columns go through
            // toText, which narrows them to float.
            entries[2] = Double.toString(loc.getLatitude());
            entries[3] = Double.toString(loc.getLongitude());
            if (loc.hasAltitude()) {
                // Location gives metres and m/s; the CSV holds ft and kt.
                entries[4] = toText(loc.getAltitude() * constantForGeneralUse.M_TO_FT);
            }
            if (loc.hasSpeed()) {
                entries[5] = toText(loc.getSpeed() * constantForGeneralUse.M_SEC_TO_KT);
            }
            // The GPS bearing is in [0, 360)
            if (loc.hasBearing()) {
                entries[6] = toText(loc.getBearing());
            }
            if (loc.hasAccuracy()) {
                entries[7] = toText(loc.getAccuracy());
            }
        }

        entries[8] = toText(accX);
        entries[9] = toText(accY);
        entries[10] = toText(accZ);
        entries[11] = toText(originalPitch);
        entries[12] = toText(originalRoll);
        entries[13] = toText(originalYaw);
        entries[14] = toText(pitch);
        entries[15] = toText(roll);
        entries[16] = toText(yaw);
        // With pressure NaN, the pressure altitude below also comes out NaN and is written empty.
        // For example, 1013.25 hPa gives 0 ft and 900 hPa gives about 3240 ft.
        entries[17] = toText(pressure);
        // Pressure altitude in the standard atmosphere (1013.25 hPa at sea level), in ft, as
        // AircraftListener.pressureToAlt computes it
        entries[18] = toText((1 - Math.pow(pressure / 1013.25, 0.190284)) * 145366.45);
        entries[19] = toText(vz);
        // The phase is always written as a number, never as an empty field.
        entries[20] = Integer.toString(phase);

        return entries;
    }

    // A value as CSV text; NaN and infinity are written as the "no value" field
    private static String toText(double _value) {
        // Both NaN and infinity become the empty field, so a reader never meets "NaN" or
        // "Infinity" in the file.
        if (Double.isNaN(_value) || Double.isInfinite(_value)) {
            return NO_VALUE;
        }
        // The value is narrowed to float before printing to keep the line short: 3.14159265358979
        // is written as 3.1415927.
        return Float.toString((float) _value);
    }
}
