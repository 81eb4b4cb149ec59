package com.jalnerio.frederic.flightrecorderproject;

import android.location.Location;
import android.location.LocationManager;

import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvSynthesisWriter;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvWriter;
import com.jalnerio.frederic.flightrecorderproject.business.igc.IgcWriter;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// A flight written into FileUtils' aircraft_recorder folder as AircraftListener.startRecording,
// its sensor loop and stopRecording write it: CSV header (a pilot and a registration, no aircraft
// model) and one data line a second, IGC B records, then the synthesis (recorded time, samples,
// bounds, Nz extremes, battery, live-track id).
// The flight, from Toussus-le-Noble (160 m): 30 s stopped, 30 s taxi east at 15 kt, take-off run
// to 70 kt, 120 s climb east at 90 kt to its top (993 m at 209 s), 120 s cruise north at 110 kt
// at 980 m with a dip to 800 m (295 s), a 1.5 g pull at 260 s and a 0.5 g push at 300 s,
// 120 s descent west, landing run, taxi west at 15 kt, stop.
public class RecordedFlight {

    public static final double LATITUDE = 48.7519;
    public static final double LONGITUDE = 2.1061;
    public static final int SAMPLES = 511;
    public static final float PULL_NZ = 14.71f;   // 1.5 g, m/s2
    public static final float PUSH_NZ = 4.90f;    // 0.5 g, m/s2

    // Writes the whole flight started at _startEpoch (ms) in mode _modeId ("travel", "gliding"...),
    // battery 80 % to 65 %, not live-tracked, and returns its CSV file, last modified at its start
    // so the folder sorts as recorded.
    public static File write(String _modeId, String _place, long _startEpoch) throws Exception {
        // The full flight: 511 samples, t = 0 to 510 s.
        return write(_modeId, _place, _startEpoch, SAMPLES, 65f, null);
    }

    // The same flight stopped after _samples seconds, with that end battery and live-track id.
    public static File write(String _modeId, String _place, long _startEpoch, int _samples,
                             float _endBattery, String _liveTrackId) throws Exception {
        new File(FileUtils.getDedicatedPath()).mkdirs();
        // Names the file in UTC so the name does not depend on the host's time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        File csvFile = new File(FileUtils.getFullFilename("flight_recorder_travel_" + formatter.format(new Date(_startEpoch)) + ".csv"));

        IgcWriter igc = new IgcWriter();
        igc.openIgcWriter(FileUtils.getDedicatedPath(), "F-GXYZ", TimeUtils.getGmtAsCalendar(_startEpoch));
        AndroidSensorsCsvWriter csv = new AndroidSensorsCsvWriter();
        csv.initializeCsvFile(csvFile.getName(), "1.0", true);
        csv.writeHeader(TimeUtils.getDateForCsvHeader(new Date(_startEpoch)), _modeId, _place,
                igc.getIgcFilename(), "Jean Dupont", "", "F-GABC");

        // The bounds and Nz extremes are kept as they go, for the synthesis.
        double latitude = LATITUDE, longitude = LONGITUDE;
        double lowerLat = latitude, upperLat = latitude, lowerLon = longitude, upperLon = longitude;
        double minNz = Double.MAX_VALUE, maxNz = -Double.MAX_VALUE;
        for (int t = 0; t < _samples; t++) {
            float speedKt = speedKt(t);
            float altitudeM = altitudeM(t);
            // East until 210 s, north until 330 s, west after.
            float heading = (t < 210) ? 90 : ((t < 330) ? 0 : 270);
            float nz = (t == 260) ? PULL_NZ : ((t == 300) ? PUSH_NZ : 9.81f);
            // One sample a second, so this is metres per step, e.g. 90 kt / 1.94384449 = 46.3 m.
            double metres = speedKt / 1.94384449;
            latitude += ((heading == 0) ? metres : 0) / 111320.0;
            // 111320 m per degree of latitude. A degree of longitude is that times cos(latitude).
            longitude += ((heading == 90) ? metres : ((heading == 270) ? -metres : 0)) / (111320.0 * Math.cos(Math.toRadians(LATITUDE)));
            lowerLat = Math.min(lowerLat, latitude);
            upperLat = Math.max(upperLat, latitude);
            lowerLon = Math.min(lowerLon, longitude);
            upperLon = Math.max(upperLon, longitude);
            minNz = Math.min(minNz, nz);
            maxNz = Math.max(maxNz, nz);

            long epoch = _startEpoch + t * 1000L;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAltitude(altitudeM);
            fix.setSpeed((float) metres);
            fix.setBearing(heading);
            fix.setAccuracy(5);
            fix.setTime(epoch);

            AircraftParameters acp = new AircraftParameters();
            acp.setTimestamp(epoch);
            acp.setLoc(fix);
            acp.setAcc(0.1f, 0.2f, nz);
            acp.setAttitude(2, 0, heading);
            acp.setOriginalAttitude(2, 0, heading);
            acp.setPressure(1013.25f);
            acp.setVz(0);
            acp.setPhase(0);
            csv.setAircraftParameters(acp);
            csv.writeDataLine();
            igc.logToIgcFile(fix, null, TimeUtils.getGmtAsCalendar(epoch));
        }
        igc.closeFile();
        csv.closeFile();

        AndroidSensorsCsvSynthesisWriter synthesis = new AndroidSensorsCsvSynthesisWriter(csvFile);
        // The first line is at 0 s and the last at _samples - 1 s, e.g. 511 samples gives 510000
        // ms and 1 sample gives 0.
        synthesis.writeSynthesisHeader(Long.toString((_samples - 1) * 1000L), Long.toString(_samples));
        synthesis.writeBounds(lowerLat, upperLat, lowerLon, upperLon);
        synthesis.writeComplementOne(minNz, maxNz, 80f, _endBattery, _liveTrackId);
        synthesis.closeAll();
        // The folder sorts by last-modified time, so it is set to the flight's start.
        csvFile.setLastModified(_startEpoch);
        return csvFile;
    }

    /**
     * Ground speed in kt at second _t. From 60 s it rises by 55/30 kt a second toward 70 kt, and
     * from 450 s it falls by 75/30 kt a second toward 15 kt.
     */
    public static float speedKt(int _t) {
        if (_t < 30) return 0;
        if (_t < 60) return 15;
        if (_t < 90) return 15 + (_t - 60) * 55 / 30f;
        if (_t < 210) return 90;
        if (_t < 330) return 110;
        if (_t < 450) return 90;
        if (_t < 480) return 90 - (_t - 450) * 75 / 30f;
        if (_t < 505) return 15;
        return 0;
    }

    /**
     * Altitude in m at second _t. The climb is 7 m/s from 160 m, reaching 160 + 119 * 7 = 993 m at
     * 209 s. The dip is a V from 980 m at 280 s down to 800 m at 295 s.
     */
    public static float altitudeM(int _t) {
        if (_t < 90) return 160;
        if (_t < 210) return 160 + (_t - 90) * 7;
        if ((_t >= 280) && (_t < 310)) return 800 + Math.abs(_t - 295) * 12;
        if (_t < 330) return 980;
        if (_t < 450) return 980 - (_t - 330) * 7;
        return 160;
    }
}
