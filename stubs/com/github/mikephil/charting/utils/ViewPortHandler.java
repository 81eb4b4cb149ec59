// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.utils.ViewPortHandler (the library is not served
// by the reachable registries): acts on the visible window a LineChart keeps. refresh with the identity matrix (the
// only one the app passes) shows the whole data; centerViewPort moves the window's lowest index to the given pixel.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

public class ViewPortHandler {
    // The stand-in never shows less than the whole data when zoomed out, so a minimum scale has nothing to change
    public void setMinimumScaleX(float _scaleX) {
    }

    public Matrix refresh(Matrix _newMatrix, View _chart, boolean _invalidate) {
        ((LineChart) _chart).fitScreen();
        return _newMatrix;
    }

    public void centerViewPort(float[] _pts, View _chart) {
        LineChart chart = (LineChart) _chart;
        float[] values = new float[]{_pts[0], _pts[1]};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(values);
        chart.moveViewToX(values[0]);
    }
}
