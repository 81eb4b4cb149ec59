/*
 * Plain JUnit tests, with no Robolectric runner, for FastStringTokenizer's splitting and padding,
 * MathUtils distance and bearing, and RollingMean over its window.
 */
package com.jalnerio.frederic.flightrecorderproject.utils;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The CSV tokenizer, distance and bearing, and the rolling mean.
public class UtilsTest {

    /**
     * Paris and London give real-world values; the origin gives exact values along the equator and
     * the meridian.
     */
    private static final LatLng PARIS = new LatLng(48.8566, 2.3522);
    private static final LatLng LONDON = new LatLng(51.5074, -0.1278);
    private static final LatLng ORIGIN = new LatLng(0, 0);

    @Test
    public void tokenizerKeepsEmptyFields() {
        // Empty fields are kept, a trailing one included, which String.split would drop.
        assertArrayEquals(new String[]{"a", "", "b", ""}, FastStringTokenizer.tokenize("a;;b;", ';'));
        assertArrayEquals(new String[]{"", ""}, FastStringTokenizer.tokenize(";", ';'));
        // An empty line still gives one empty field, while null gives null rather than an empty
        // array.
        assertArrayEquals(new String[]{""}, FastStringTokenizer.tokenize("", ';'));
        assertNull(FastStringTokenizer.tokenize(null, ';'));
        // padLeft adds spaces on the left up to the width, taking 3 characters to 5.
        assertEquals("  1.2", FastStringTokenizer.padLeft("1.2", 5));
    }

    @Test
    public void distanceAndBearingOnKnownPoints() {
        // one degree of a great circle on a 6371 km sphere
        assertEquals(111.195, MathUtils.distance(ORIGIN, new LatLng(0, 1)), 0.001);
        // Paris to London is checked to within half a kilometre, and a null point gives NaN rather
        // than throwing.
        assertEquals(343.6, MathUtils.distance(PARIS, LONDON), 0.5);
        assertTrue(Double.isNaN(MathUtils.distance(PARIS, null)));

        // Bearings are degrees clockwise from north in 0 to 360, so a point due west gives 270,
        // not -90.
        assertEquals(0, MathUtils.bearing(ORIGIN, new LatLng(1, 0)), 1e-6);
        assertEquals(90, MathUtils.bearing(ORIGIN, new LatLng(0, 1)), 1e-6);
        assertEquals(180, MathUtils.bearing(ORIGIN, new LatLng(-1, 0)), 1e-6);
        assertEquals(270, MathUtils.bearing(ORIGIN, new LatLng(0, -1)), 1e-6);
        // Paris to London is about 330°, north-west.
        assertEquals(330.0, MathUtils.bearing(PARIS, LONDON), 0.1);
        assertTrue(Double.isNaN(MathUtils.bearing(null, LONDON)));
    }

    @Test
    public void rollingMeanOverItsWindow() {
        // Window 3: after 1 and 2 it averages the two present values, 1.5; after 3 and 4 it holds
        // 2, 3, 4, giving 3; adding 11 drops 2, giving (3 + 4 + 11) / 3 = 6.
        RollingMean mean = new RollingMean(3);
        mean.add(1);
        mean.add(2);
        assertEquals(1.5, mean.getAverage(), 1e-9);
        mean.add(3);
        mean.add(4);
        assertEquals(3, mean.getAverage(), 1e-9);
        mean.add(11);
        assertEquals(6, mean.getAverage(), 1e-9);

        // a window of 0 holds the last value
        RollingMean last = new RollingMean(0);
        last.add(5);
        last.add(7);
        assertEquals(7, last.getAverage(), 1e-9);
    }
}
