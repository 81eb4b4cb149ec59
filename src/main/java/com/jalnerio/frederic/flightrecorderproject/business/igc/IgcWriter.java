package com.jalnerio.frederic.flightrecorderproject.business.igc;

import android.location.Location;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.SensorsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Writes one IGC flight log: header records first, then an optional comment line and a B fix
 * record for each logged location.
 */
public class IgcWriter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static IgcWriter instance = null;

    public IgcWriter() {
        fileError = false;
        igcFileReady = false;
    }

    /**
     * Lazily creates one shared instance. The constructor is public, so other instances can still
     * be built.
     */
    public static IgcWriter getInstance() {
        if (instance == null) {
            instance = new IgcWriter();
        }
        return instance;
    }

    String immat = "";

    String version = "";

    String filePath = "";
    String fullFilename = "";
    FileWriter igcFile = null;
    boolean fileError = false;
    boolean igcFileReady = false;

    String igcFileName = null;

    String flightNumberInDay = "1";

    String pilotName = "";

    String aircraftModel = "";

    String registration = "";

    String gpsInfo = "";

    String pressureSensorInfo = "";

    boolean headerIsWritten = false;

    public void openIgcWriter(String _filePath, String _immat, Calendar _calendar) {

        this.immat = _immat;
        this.filePath = _filePath;
        // the shared instance writes the header again in each new file
        headerIsWritten = false;

        // Build the IGC file name
        String dateString = new String(String.format("%04d", _calendar.get(Calendar.YEAR)) + "-"
                + String.format("%02d", (_calendar.get(Calendar.MONTH) + 1)) + "-"
                + String.format("%02d", _calendar.get(Calendar.DAY_OF_MONTH)));
        flightNumberInDay = FileUtils.getNextFlightNumberInDay(dateString);
        // The name has the form YYYY-MM-DD-XXX-F24-n.IGC, where n is the flight number in the day,
        // two digits at least, for example "…-F24-02.IGC" for the second flight.
        igcFileName =
                new String(dateString + "-" + "XXX" + "-" + "F24-" + flightNumberInDay + ".IGC");

        fullFilename = filePath + File.separator + igcFileName;

        flightNumberInDay = FileUtils.getNextFlightNumberInDay(dateString);

        try {
            // Opened in append mode, so reopening an existing name adds to that file instead of
            // truncating it.
            igcFile = new FileWriter(fullFilename, true);
            igcFileReady = true;
        } catch (IOException e) {
            // After an open failure, logToIgcFile writes nothing, because it checks both flags.
            fileError = true;
            igcFileReady = false;
        }
    }

    public void setVersion(String _version) {
        version = _version;
    }

    public String getIgcFilename() {
        return igcFileName;
    }

    public boolean isWriterError() {
        return fileError;
    }

    /**
     * Builds the whole header in memory and writes it in one call. The date is ddmmyy, taking the
     * last two digits of the four-digit year.
     */
    private void writeIgcHeader(Calendar calendar) {

        StringBuilder bld = new StringBuilder();

        try {
            //
            // A record: manufacturer and logger identification
            //
            bld.append("AXXXF24FLIGHT:1").append(LINE_SEPARATOR);

            //
            // Flight date, format ddmmyy
            //
            bld.append("HFDTE")
                    .append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)))
                    .append(String.format("%02d", calendar.get(Calendar.MONTH) + 1))
                    .append(String.format("%04d", calendar.get(Calendar.YEAR)).substring(2))
                    .append(LINE_SEPARATOR);

            //
            // Fix accuracy in metres
            //
            bld.append("HFFXA100").append(LINE_SEPARATOR);

            //
            bld.append("HFDTM100GPSDATUM:WGS-1984" + LINE_SEPARATOR); // default

            //
            // Pilot in charge
            //
            bld.append("HFPLTPILOTINCHARGE:" + getPilotName() + LINE_SEPARATOR);

            bld.append("HFPLTPILOT:" + getPilotName() + LINE_SEPARATOR);

            //
            // Glider type
            //
            bld.append("HFGTYGLIDERTYPE:" + getAircraftModel() + LINE_SEPARATOR);

            //
            // Glider ID (registration)
            //
            bld.append("HFGIDGLIDERID:" + getRegistration() + LINE_SEPARATOR);

            //
            // Hardware and firmware version
            //
            bld.append("HFRHWHARDWAREVERSION:" + SensorsHelper.getDeviceName() + LINE_SEPARATOR);

            bld.append("HFRFWFIRMWAREVERSION:" + version + LINE_SEPARATOR);

            bld.append("HFFTYFRTYPE:Flight Recorder 24 v" + version + LINE_SEPARATOR);

            bld.append("HFGPSGPS:" + getGpsInfo() + LINE_SEPARATOR);

            bld.append("HFPRSPRESSALTSENSOR:" + getPressureSensorInfo() + LINE_SEPARATOR);

            // write the whole header
            igcFile.write(bld.toString());

        } catch (IOException e) {

            fileError = true;
        }

        // Set even when the write failed, so the header is never attempted twice. fileError then
        // stops all further logging.
        headerIsWritten = true;
    }

    /**
     * The header is written lazily, on the first call, using that call's calendar. A null location
     * writes the header but no fix. The comment line goes before the B record.
     */
    public void logToIgcFile(Location location, String comment, Calendar calendar) {


        if (igcFileReady && !fileError) {

            // first log header if not written
            if (!headerIsWritten) {
                writeIgcHeader(calendar);
            }

            if (location != null) {

                double lat = location.getLatitude();
                double lon = location.getLongitude();
                double alt = location.getAltitude();

                // B line
                //
                // Record time (hhmmss)
                // Latitude (DDMMmmmN/S): DD = degrees, MM.mmm = minutes and decimal fraction,
                // N = north, S = south
                // Longitude (DDDMMmmmE/W): DDD = degrees, MM.mmm = minutes and decimal fraction,
                // E = east, W = west
                // Fix validity A/V: A = 3D fix, V = 2D fix or no fix
                // Pressure Alt. (PPPPP)
                // GPS Alt. (GGGGG)
                //

                try {
                    StringBuilder bld = new StringBuilder();

                    // comment line
                    if (comment != null) {
                        bld.append("LGNE").append(" ").append(comment).append(LINE_SEPARATOR);
                    }

                    // Time fields come from the calendar passed in, not from the location's own
                    // timestamp. Altitude is rounded and zero-padded to five digits.
                    bld.append("B").append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)))
                            .append(String.format("%02d", calendar.get(Calendar.MINUTE)))
                            .append(String.format("%02d", calendar.get(Calendar.SECOND)))
                            .append(degToIgc(lat, Coordinate.LAT))
                            .append(degToIgc(lon, Coordinate.LON))
                            .append("A") // we handle only GPS valid fix
                            .append("00000") // no pressure altitude
                            .append(String.format("%05.0f", alt)).append(LINE_SEPARATOR);

                    // store into the file
                    igcFile.write(bld.toString());

                } catch (IOException e) {

                    fileError = true;
                }
            }
        }

    }

    public String getPilotName() {
        return UserConfiguration.getUserConf().getPilotName();
    }

    public String getAircraftModel() {
        return UserConfiguration.getUserConf().getAircraftModel();
    }

    public String getRegistration() {
        return UserConfiguration.getUserConf().getRegistration();
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getPressureSensorInfo() {
        return pressureSensorInfo;
    }

    public void setPressureSensorInfo(String pressureSensorInfo) {
        this.pressureSensorInfo = pressureSensorInfo;
    }

    public void closeFile() {
        try {
            igcFile.close();
        } catch (Exception e) {
            fileError = true;
        }

    }

    // Converts decimal degrees to degrees and minutes (DD.MMmmm)
    static public double degToDms(double deg) {

        double absDeg = Math.abs(deg);
        double d = Math.floor(absDeg);
        double m = (absDeg - d) * 60 / 100;
        double result = d + m;

        return result;

    }

    public enum Coordinate {LAT, LON}

    static public String degToIgc(double deg, Coordinate what) {

        //       DDMMmmm N/S        -> latitude  (LAT)
        //       DDDMMmmm E/W       -> longitude (LON)

        StringBuilder result = new StringBuilder();
        char sign = 'S';

        switch (what) {
            case LAT:
                if (deg < 0) {
                    sign = 'S';
                } else {
                    sign = 'N';
                }
                // Scaling by 100000 moves three minute decimals into the integer part. Example:
                // 45.5 gives 45.30 * 100000 = 4530000, then "N" is appended.
                // That is 45°30.000'.
                result.append(String.format("%07.0f", Math.abs(degToDms(deg) * 100 * 100 * 10)));
                break;
            case LON:
                if (deg < 0) {
                    sign = 'W';
                } else {
                    sign = 'E';
                }
                // Longitude uses the same scaling with an extra digit for degrees. Example: -5.25
                // gives 5.15 * 100000 = 515000, formatted as "00515000W".
                result.append(String.format("%08.0f", Math.abs(degToDms(deg) * 100 * 100 * 10)));
                break;
            default:
                break;
        }

        // The hemisphere letter always comes from the sign of the input, because degToDms itself
        // returns an absolute value.
        result.append(sign);

        return result.toString();
    }
}
