package com.jalnerio.frederic.flightrecorderproject.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// The recorder folder before the first flight: it does not exist yet.
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void noFolderYetHoldsNoFlight() {
        assertEquals(0, FileUtils.getNumberOfFiles());
        // With no folder, numbering starts at "01", written with two digits.
        assertEquals("01", FileUtils.getNextFlightNumberInDay("2026-12-13"));
        // No folder gives null rather than an exception.
        assertNull(FileUtils.getLatestFlightFile());
    }
}
