/*
 * Runs the singleton IgcWriter through two open, log and close cycles and checks each resulting
 * file. Its first line must be the A record header and its last the B record of the one logged
 * fix. Passing on the second cycle shows that reopening the same instance starts the new file with
 * its header again.
 */
package com.jalnerio.frederic.flightrecorderproject.business.igc;

import com.jalnerio.frederic.flightrecorderproject.AppHost;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;

// The app keeps one IgcWriter: each flight's file must still begin with its own header.
@RunWith(RobolectricTestRunner.class)
public class IgcWriterTest {

    @Test
    public void eachFileOfTheSharedWriterBeginsWithItsHeader() throws Exception {
        // setDedicatedPath runs once, before both cycles, so both files land in the folder that
        // getDedicatedPath returns.
        FileUtils.setDedicatedPath();
        for (int flight = 1; flight <= 2; flight++) {
            IgcWriter writer = IgcWriter.getInstance();
            writer.openIgcWriter(FileUtils.getDedicatedPath(), "F-GABC", TimeUtils.getGmtAsCalendar(0));
            writer.logToIgcFile(AppHost.fix(45.5, -5.25, 1000, 0), null, TimeUtils.getGmtAsCalendar(3723000));
            writer.closeFile();
            List<String> lines = Files.readAllLines(new File(FileUtils.getDedicatedPath(), writer.getIgcFilename()).toPath());
            assertEquals("AXXXF24FLIGHT:1", lines.get(0));
            // Traced B record: 3723000 ms is 01:02:03; 45.5° is 45°30.000' N, written 4530000N;
            // -5.25° is 005°15.000' W; then A, a pressure altitude of 00000 and a GNSS altitude of
            // 01000 from the fix's 1000 m.
            assertEquals("B0102034530000N00515000WA0000001000", lines.get(lines.size() - 1));
        }
    }
}
