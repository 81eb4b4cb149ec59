/*
 * Writes two data lines with AndroidSensorsCsvWriter, one with a GPS fix and one without, then
 * checks the file in two ways. Read as raw text, the no-fix line must have as many fields as the
 * parameter-name line and NaN in its position fields. Read through AndroidSensorsCsvFastReader,
 * each value must come back under its parameter id in the expected unit. The helper line() sets
 * the same sensor values for both lines, so only the fix differs between them.
 */
package com.jalnerio.frederic.flightrecorderproject.business.csv;

import com.jalnerio.frederic.flightrecorderproject.AppHost;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.utils.FastStringTokenizer;
import com.jalnerio.frederic.flightrecorderproject.utils.MathUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Data lines written as AircraftListener writes them come back from the fast reader, each value
// under its parameter id; a line without a fix has a NaN position.
@RunWith(RobolectricTestRunner.class)
public class AndroidSensorsCsvRoundTripTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dataLinesComeBackUnderTheirParameterIds() throws Exception {
        File file = new File(folder.getRoot(), "flight_recorder_travel_test.csv");
        AndroidSensorsCsvWriter writer = new AndroidSensorsCsvWriter();
        // initializeCsvFile reports whether the file was set up, and the test fails at once if it
        // was not.
        assertTrue(writer.initializeCsvFile(file.getPath(), "1.0", false));
        writer.writeHeader("01-Jan-2024 10:00:00", "travel", "Somewhere", "test.igc", "", "", "");

        // a fix: 1000 m, 50 m/s, heading 90
        writer.setAircraftParameters(line(1700000000123L, AppHost.fix(43.6, 1.45, 1000, 50)));
        writer.writeDataLine();
        // no fix
        writer.setAircraftParameters(line(1700000000248L, null));
        writer.writeDataLine();
        writer.closeFile();

        // the parameter names line up with the data fields
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Five lines: three before the data, the parameter names at index 2, then the two data
        // lines at indices 3 and 4.
        assertEquals(5, lines.size());
        String[] noFix = FastStringTokenizer.tokenize(lines.get(4), ';');
        assertEquals(FastStringTokenizer.tokenize(lines.get(2), ';').length, noFix.length);
        // Fields 2 and 3 hold the position, and without a fix they parse to NaN.
        assertTrue(Float.isNaN(MathUtils.parseFloat(noFix[2])));
        assertTrue(Float.isNaN(MathUtils.parseFloat(noFix[3])));

        AndroidSensorsCsvFastReader reader = new AndroidSensorsCsvFastReader(file);
        // readHeader is called before getNextSample, so the first sample returned is the first
        // data line.
        reader.readHeader();
        FlightSample withFix = reader.getNextSample();
        FlightSample withoutFix = reader.getNextSample();

        // The epoch keeps its milliseconds: 123 and 248 survive the round trip.
        assertEquals(1700000000123L, withFix.getEpoch());
        assertEquals(43.6, withFix.getLatLong().latitude, 1e-4);
        assertEquals(1.45, withFix.getLatLong().longitude, 1e-4);
        // Values come back converted: 1000 m × 3.28084 = 3280.84 ft and 50 m/s × 1.94384 = 97.19
        // kt.
        assertEquals(3280.84, withFix.getValueFromParameterId(4), 0.01);   // ft
        assertEquals(97.192, withFix.getValueFromParameterId(5), 0.01);    // kt
        assertEquals(90, withFix.getValueFromParameterId(6), 0);
        // Nz is the z acceleration set in line(), 9.81, and the roll is the second setAttitude
        // argument, -30.
        assertEquals(9.81, withFix.getValueFromParameterId(10), 1e-5);     // Nz, m/s2
        assertEquals(-30, withFix.getValueFromParameterId(15), 1e-5);      // roll
        // Parameter 18 comes from the 1000 hPa pressure set in line(), not from the fix's 1000 m
        // altitude.
        assertEquals(363.64, withFix.getValueFromParameterId(18), 0.01);   // ft at 1000 hPa
        assertEquals(4, withFix.getValueFromParameterId(20), 0);           // phase

        assertEquals(1700000000248L, withoutFix.getEpoch());
        // Without a fix the LatLng and Location are null and the altitude is NaN, while sensor
        // values such as Nz are still read.
        assertNull(withoutFix.getLatLong());
        assertNull(withoutFix.getLocation());
        assertTrue(Float.isNaN(withoutFix.getValueFromParameterId(4)));
        assertEquals(9.81, withoutFix.getValueFromParameterId(10), 1e-5);
    }

    // one data line, built as AircraftListener builds it
    private static AircraftParameters line(long _epochMs, android.location.Location _location) {
        // Only the timestamp and the location vary between calls, so the fixed sensor values can
        // be asserted on either line.
        AircraftParameters acp = new AircraftParameters();
        acp.setTimestamp(_epochMs);
        acp.setLoc(_location);
        acp.setAcc(0.5f, -0.2f, 9.81f);
        acp.setAttitude(5, -30, 120);
        acp.setOriginalAttitude(4, -29, 120);
        acp.setPressure(1000f);
        acp.setVz(1.5f);
        acp.setPhase(4);
        return acp;
    }
}
