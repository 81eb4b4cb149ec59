// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.utils.Transformer (the library is not served by
// the reachable registries): maps between a LineChart's x indices and x pixels in its current visible window (the
// window's lowest index at pixel 0, its highest at the chart's right edge). It only maps x values (even
// elements of the arrays); y values are left as they are.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.LineChart;

public class Transformer {
    private LineChart mChart;

    public Transformer(LineChart _chart) {
        mChart = _chart;
    }

    // Pixels per x index (1 while the chart has no width yet)
    private float scaleX() {
        int range = mChart.getHighestVisibleXIndex() - mChart.getLowestVisibleXIndex();
        if ((mChart.getWidth() <= 0) || (range <= 0)) {
            return 1f;
        }
        return mChart.getWidth() / (float) range;
    }

    public void pointValuesToPixel(float[] _pts) {
        float scale = scaleX();
        int low = mChart.getLowestVisibleXIndex();
        for (int i = 0; i < _pts.length; i += 2) {
            _pts[i] = (_pts[i] - low) * scale;
        }
    }

    public void pixelsToValue(float[] _pixels) {
        float scale = scaleX();
        int low = mChart.getLowestVisibleXIndex();
        for (int i = 0; i < _pixels.length; i += 2) {
            _pixels[i] = low + _pixels[i] / scale;
        }
    }
}
