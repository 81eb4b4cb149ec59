/*
 * Checks both ways a flight's synthesis comes into being and that AndroidCsvSynthesisReader reads
 * it back. The first test writes the summary directly with AndroidSensorsCsvSynthesisWriter and
 * compares each getter with what went in. The second writes only data lines with
 * AndroidSensorsCsvWriter and lets FileUtils.buildSynthesisFile derive the summary from them. Each
 * test gets its own TemporaryFolder, so nothing carries over between them.
 */
package com.jalnerio.frederic.flightrecorderproject.business.csv;

import com.jalnerio.frederic.flightrecorderproject.AppHost;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The synthesis file that the list, the map, the flight info and the KML read: as the recorder
// writes it at stop, and as FileUtils builds it for a flight that has none.
@RunWith(RobolectricTestRunner.class)
public class AndroidCsvSynthesisRoundTripTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so both tests can use
     * the same file name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recorderSynthesisReadsBackAsWritten() throws Exception {
        File csv = new File(folder.getRoot(), "flight_recorder_travel_2023_11_14_22_13_20.csv");
        AndroidSensorsCsvSynthesisWriter writer = new AndroidSensorsCsvSynthesisWriter(csv);
        // Recorded time and sample count go in as strings, and the reader returns them as numbers.
        writer.writeSynthesisHeader("60000", "480");
        writer.writeBounds(48.75, 48.81, 2.10, 2.19);
        writer.writeComplementOne(4.9, 14.7, 80f, 65f, "1234567");
        writer.closeAll();

        AndroidCsvSynthesisReader reader = new AndroidCsvSynthesisReader(csv);
        assertTrue(reader.readSynthesis());
        assertEquals(60000, reader.getRecordedTime());
        assertEquals(480, reader.getSamples());
        // The sampling period is derived, not written: 60000 ms / 480 samples = 125 ms.
        assertEquals(125, reader.getSamplingPeriodMs());
        assertTrue(reader.isBoundsAvailable());
        assertEquals(48.75, reader.getLowerLatitude(), 0);
        assertEquals(48.81, reader.getUpperLatitude(), 0);
        assertEquals(2.10, reader.getLowerLongitude(), 0);
        assertEquals(2.19, reader.getUpperLongitude(), 0);
        // Batteries are written as floats, 80f and 65f, and read back as whole numbers.
        assertEquals(80, reader.getStartBattery());
        assertEquals(65, reader.getEndBattery());
        assertEquals("1234567", reader.getLiveTrackId());
    }

    @Test
    public void synthesisIsBuiltFromTheDataLinesWhenMissing() throws Exception {
        File csv = new File(folder.getRoot(), "flight_recorder_travel_2023_11_14_22_13_20.csv");
        AndroidSensorsCsvWriter writer = new AndroidSensorsCsvWriter();
        writer.initializeCsvFile(csv.getPath(), "1.0", false);
        writer.writeHeader("14-Nov-2023 22:13:20", "travel", "Toussus le Noble", "", "", "", "");
        for (int line = 0; line < 3; line++) {
            AircraftParameters acp = new AircraftParameters();
            acp.setTimestamp(1700000000000L + line * 125);
            acp.setLoc(AppHost.fix(48.75, 2.1, 160, 0));
            writer.setAircraftParameters(acp);
            writer.writeDataLine();
        }
        writer.closeFile();

        // buildSynthesisFile works from the data lines alone and returns true once the synthesis
        // the reader then finds is in place.
        assertTrue(FileUtils.buildSynthesisFile(csv, "1.0"));
        AndroidCsvSynthesisReader reader = new AndroidCsvSynthesisReader(csv);
        assertTrue(reader.isSynthesisFileExists());
        assertTrue(reader.readSynthesis());
        assertEquals(250, reader.getRecordedTime());
        assertEquals(3, reader.getSamples());
        // Though every line has a fix, the built synthesis reports no bounds, and the live-track
        // id is null since none was written.
        assertFalse(reader.isBoundsAvailable());
        assertEquals(null, reader.getLiveTrackId());
    }
}
