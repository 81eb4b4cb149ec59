package com.jalnerio.frederic.flightrecorderproject.utils;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;

// The welcome screen's free space: two decimals from 1 GB up, whole Mb below.
@RunWith(RobolectricTestRunner.class)
public class FreeSpaceTest {

    @Test
    public void freeSpaceInGbFromOneGbUpElseInMb() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // blocks of 4096 bytes: 3.5 GB, then 300 MB
        ShadowStatFs.registerStats(root, 1000000, 917504, 917504);
        assertEquals("3.5 Gb", FileUtils.getFreeMemorySpace());
        ShadowStatFs.registerStats(root, 1000000, 76800, 76800);
        assertEquals("300 Mb", FileUtils.getFreeMemorySpace());
    }
}
