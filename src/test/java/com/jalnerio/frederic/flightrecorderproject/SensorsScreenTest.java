package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.jalnerio.frederic.flightrecorderproject.fragment.SensorsFragmentPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Drawer row 1 shows the sensors screen; the phone's sensor events move its five charts,
// which keep their 80-step window on the latest points.
@RunWith(RobolectricTestRunner.class)
public class SensorsScreenTest {

    @Test
    public void sensorEventsMoveTheFiveCharts() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        AppScreens.drawerRow(activity, 1);
        Fragment sensors = AppScreens.screen(activity, "sensor");
        assertTrue(sensors instanceof SensorsFragmentPro);

        // 15 s at 50 Hz, nose up 10 deg, pulling 1.5 g; a chart point once more than 125 ms of
        // sensor time has passed, so every 7th event (140 ms)
        for (int i = 0; i < 750; i++) {
            // In m/s2: 0.98 = 0.1 g, -0.49 = -0.05 g, 14.71 = 1.5 g, matching the expected chart
            // values.
            AppHost.sensors(5000000000L + i * 20000000L, 10, 0.98f, -0.49f, 14.71f, 1000f);
        }
        AppHost.runClock(500);

        int[] charts = {R.id.pitchChart, R.id.rollChart, R.id.nxChart, R.id.nyChart, R.id.nzChart};
        float[] values = {10f, 0f, 0.1f, -0.05f, 1.5f};     // deg, deg, g, g, g
        for (int c = 0; c < charts.length; c++) {
            LineChart chart = (LineChart) sensors.getView().findViewById(charts[c]);
            List<Entry> points = chart.getData().getDataSets().get(0).getYVals();
            // Events 0, 7, ... 749 give 15000 / 140 = 107 points after the first one, 108 in all.
            assertEquals(15000 / 140 + 1, points.size());
            assertEquals(values[c], points.get(points.size() - 1).getVal(), 0.01);
            assertEquals(points.size() - 1, chart.getHighestVisibleXIndex());
            // The visible window spans 80 steps, ending on the latest point.
            assertEquals(80, chart.getHighestVisibleXIndex() - chart.getLowestVisibleXIndex());
        }
    }
}
