/*
 * Drives one recorded glider flight from the home screen into its map screen and checks what the
 * map, the profile chart and the markers show, and that a tap or a drag on one of them moves the
 * others. The test reads private state by reflection through field and screen. Renaming
 * profileChart, listOfPhases, markers, polylines, tileOverlays, tileProvider, parameterId or
 * toScreen therefore breaks it at run time, not at compile time. Taps and drags are built as raw
 * MotionEvent sequences. The second test edits the CSV on disk before the app starts, so the app
 * only ever reads the altered file.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.jalnerio.frederic.flightrecorderproject.business.FlightData;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.PhaseChangeInfo;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapLocationFragment;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.FlightRecorderChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

// The replay map of a recorded glider flight (metric units): camera on the flight, white
// track, coloured overlay and chart of the altitude, start/end/phase markers with info windows,
// taps on the chart and on the track, the drop-down, and the scrub button.
@RunWith(RobolectricTestRunner.class)
public class FlightMapTest {

    @Test
    public void mapReplaysTheFlight() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // The flight file must exist before the activity starts, so that index 0 in openFlight
        // refers to it.
        RecordedFlight.write("gliding", "Toussus le Noble", 1700000000000L);
        HomepageActivity activity = AppHost.start().get();
        AppScreens.openFlight(activity, 0);

        MapLocationFragment map = (MapLocationFragment) AppScreens.screen(activity, "flight_map");
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapView);
        GoogleMap googleMap = mapView.getMap();
        FlightData data = map.getData();
        // The LineChart is read out of the fragment's private profileChart, and the same instance
        // is used for every chart assertion that follows.
        LineChart chart = ((FlightRecorderChart) field(map, "profileChart")).chart;
        // The order of the list is relied on below: 0 is the start marker, 1 the end marker, 2 the
        // free marker, and the phase markers come after.
        List<Marker> markers = (List<Marker>) field(googleMap, "markers");
        // Replaying a stored flight leaves the activity out of lock mode.
        assertFalse(activity.getLockMode());

        // the white track, all in view, under the altitude overlay
        Polyline track = ((List<Polyline>) field(googleMap, "polylines")).get(0);
        assertEquals(activity.getResources().getColor(R.color.app_white), track.getColor());
        // The track has exactly one point per recorded sample.
        assertEquals(RecordedFlight.SAMPLES, track.getPoints().size());
        // Every track point must fall inside the visible region, which proves the camera was
        // fitted to the whole flight.
        LatLngBounds view = googleMap.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng point : track.getPoints()) {
            assertTrue(view.contains(point));
        }
        TileOverlay overlay = ((List<TileOverlay>) field(googleMap, "tileOverlays")).get(0);
        // The overlay's tile provider draws parameter 4, the same id the second test reads as the
        // altitude.
        assertEquals(4, field(field(overlay, "tileProvider"), "parameterId"));

        // the altitude chart, in m, with its time labels; the free marker starts at the top of climb
        assertEquals(RecordedFlight.SAMPLES, chart.getData().getXValCount());
        assertEquals("22:13:20", chart.getData().getXVals().get(0));
        assertEquals(100, chart.getAxisLeft().getAxisMinValue(), 0);
        assertEquals(1000, chart.getAxisLeft().getAxisMaxValue(), 0);
        // The chart's first highlight and the free marker both sit on sample 209, so the chart and
        // the map start out in step.
        assertEquals(209, chart.getHighlighted()[0].getXIndex());
        Marker freeMarker = markers.get(2);
        assertEquals(data.getSample(209).getLatLong(), freeMarker.getPosition());

        // start, end, and the phases: the climb starts once 30 kt (a glider's threshold) were held
        assertEquals("Start", markers.get(0).getTitle());
        assertEquals(data.getSample(0).getLatLong(), markers.get(0).getPosition());
        assertEquals("End", markers.get(1).getTitle());
        assertEquals(data.getSample(RecordedFlight.SAMPLES - 1).getLatLong(), markers.get(1).getPosition());
        List<PhaseChangeInfo> phases = (List<PhaseChangeInfo>) field(map, "listOfPhases");
        // There are three fixed markers (start, end, free) plus exactly one per phase, and each
        // phase's own marker must be among them.
        assertEquals(3 + phases.size(), markers.size());
        for (PhaseChangeInfo phase : phases) {
            assertTrue(markers.contains(phase.getMarker()));
            // Only phases drawn with phase_marker_3 are held to the speed rule; parameter 5 is the
            // id the drop-down later selects for km/h.
            if (phase.getMarkerResource() == R.drawable.phase_marker_3) {
                assertTrue(phase.getSample().getValueFromParameterId(5) >= 30);
            }
        }

        // a tap on the start marker opens its info window
        PointF start = screen(googleMap, markers.get(0).getPosition());
        tap(mapView, start.x, start.y - 35);
        // The opened info window is the map view's first child, and its title and snippet text
        // views must match the tapped marker.
        View window = mapView.getChildAt(0);
        assertEquals("Start", ((TextView) window.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(markers.get(0).getSnippet(), ((TextView) window.findViewById(R.id.textViewSnippet)).getText().toString());

        // a tap on the chart, then on the track, moves the free marker there
        float[] point = {100, 0};
        // pointValuesToPixel overwrites the array in place, turning the x value 100 into its pixel
        // x. Only x picks the sample, so the tap then goes to mid-height.
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
        tap(chart, point[0], chart.getHeight() / 2f);
        assertEquals(data.getSample(100).getLatLong(), freeMarker.getPosition());
        // Sample 150's position is projected to screen pixels and tapped. Both the free marker and
        // the chart highlight must move to 150, so a map tap drives the chart as well.
        PointF onTrack = screen(googleMap, data.getSample(150).getLatLong());
        tap(mapView, onTrack.x, onTrack.y);
        assertEquals(data.getSample(150).getLatLong(), freeMarker.getPosition());
        assertEquals(150, chart.getHighlighted()[0].getXIndex());

        // the drop-down's second entry shows the speed, in km/h
        activity.onNavigationItemSelected(1, 1);
        // Changing the parameter puts a new overlay at index 0 instead of changing the old one, so
        // the list is read again.
        assertNotSame(overlay, ((List<TileOverlay>) field(googleMap, "tileOverlays")).get(0));
        overlay = ((List<TileOverlay>) field(googleMap, "tileOverlays")).get(0);
        assertEquals(5, field(field(overlay, "tileProvider"), "parameterId"));
        // With speed selected, the left axis is rescaled from 100–1000 to 20–210.
        assertEquals(20, chart.getAxisLeft().getAxisMinValue(), 0);
        assertEquals(210, chart.getAxisLeft().getAxisMaxValue(), 0);
        // The phase marker snippets follow the selected parameter and its units.
        assertTrue(phases.get(0).getMarker().getSnippet().endsWith(" km/h"));
        // Altitude is selected again because the scrub checks below compare the axis against
        // RecordedFlight.altitudeM.
        activity.onNavigationItemSelected(0, 0);

        // the scrub button: sideways moves the free marker back, downwards zooms on it; released,
        // the chart shows the samples in view
        View button = map.getView().findViewById(R.id.navbutton);
        // The drag starts at the centre of the scrub button, in screen coordinates.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        float zoom = googleMap.getCameraPosition().zoom;
        long time = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 20 px move to the left must move the highlight back before sample 150, where the last
        // tap left it, and carry the free marker along.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x - 20, y, 0));
        int index = chart.getHighlighted()[0].getXIndex();
        assertTrue(index < 150);
        assertEquals(data.getSample(index).getLatLong(), freeMarker.getPosition());
        // With x unchanged, a move of 150 px down must raise the zoom by more than two levels and
        // centre the camera on the free marker.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, x - 20, y + 150, 0));
        assertTrue(googleMap.getCameraPosition().zoom > zoom + 2);
        assertEquals(freeMarker.getPosition(), googleMap.getCameraPosition().target);
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x - 20, y + 150, 0));
        // Once the finger is released, the chart shows fewer than half of the samples. Every
        // visible sample's altitude must lie within the axis, so the axis is refitted to that
        // window.
        assertTrue(chart.getHighestVisibleXIndex() - chart.getLowestVisibleXIndex() < RecordedFlight.SAMPLES / 2);
        for (int i = chart.getLowestVisibleXIndex(); i <= chart.getHighestVisibleXIndex(); i++) {
            float altitude = RecordedFlight.altitudeM(i);
            assertTrue(altitude >= chart.getAxisLeft().getAxisMinValue() && altitude <= chart.getAxisLeft().getAxisMaxValue());
        }
    }

    // A flight whose GPS gave no altitude: every altitude reads 0 ft. The free marker starts on
    // the first of the highest samples, as on any flight.
    @Test
    public void flightWithoutAltitudeHasItsFreeMarker() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // write returns the CSV file it created, so the test can rewrite it in place.
        File csv = RecordedFlight.write("travel", "Toussus le Noble", 1700000000000L);
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.ISO_8859_1);
        // The first three lines are kept as they are. The regex keeps the first four
        // semicolon-terminated fields as group 1 and replaces the fifth field. With only one
        // group, "$10" reads as group 1 followed by a literal 0, so "a;b;c;d;160;x" becomes
        // "a;b;c;d;0;x".
        for (int i = 3; i < lines.size(); i++) {
            lines.set(i, lines.get(i).replaceFirst("^((?:[^;]*;){4})[^;]*", "$10"));
        }
        // ISO-8859-1 is used for both the read and the write, so every byte of the other fields is
        // written back unchanged.
        Files.write(csv.toPath(), lines, StandardCharsets.ISO_8859_1);
        HomepageActivity activity = AppHost.start().get();
        AppScreens.openFlight(activity, 0);

        MapLocationFragment map = (MapLocationFragment) AppScreens.screen(activity, "flight_map");
        LineChart chart = ((FlightRecorderChart) field(map, "profileChart")).chart;
        GoogleMap googleMap = ((MapView) map.getView().findViewById(R.id.mapView)).getMap();
        assertEquals(0, map.getData().getSample(200).getValueFromParameterId(4), 0);
        assertNotNull(chart.getHighlighted());
        // All altitudes are equal, so the first of the highest samples is sample 0, and the free
        // marker must sit on it.
        assertEquals(0, chart.getHighlighted()[0].getXIndex());
        Marker freeMarker = ((List<Marker>) field(googleMap, "markers")).get(2);
        assertEquals(map.getData().getSample(0).getLatLong(), freeMarker.getPosition());
    }

    // A tap, as a finger gives it
    private static void tap(View _view, float _x, float _y) {
        // DOWN and UP are sent at the same point, 50 ms apart. The 500 ms of clock afterwards lets
        // any work posted by the tap run before the caller asserts.
        long time = SystemClock.uptimeMillis();
        _view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, _x, _y, 0));
        _view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, _x, _y, 0));
        AppHost.runClock(500);
    }

    // Where the stand-in map shows a position
    private static PointF screen(GoogleMap _map, LatLng _position) throws Exception {
        // toScreen is not public on this GoogleMap, so it is looked up by name and made accessible
        // before it is invoked.
        Method toScreen = GoogleMap.class.getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        return (PointF) toScreen.invoke(_map, _position);
    }

    /**
     * getDeclaredField searches only the object's own runtime class, not its superclasses, and
     * throws NoSuchFieldException otherwise. Nested calls such as field(field(overlay, ...)) read
     * through one object into the next.
     */
    private static Object field(Object _object, String _name) throws Exception {
        Field field = _object.getClass().getDeclaredField(_name);
        field.setAccessible(true);
        return field.get(_object);
    }
}
