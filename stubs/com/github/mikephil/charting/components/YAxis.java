// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.components.YAxis (the library is not served by
// the reachable registries): the settings of a LineChart's y axis that the stand-in chart draws with (shown or not,
// grid lines, fixed min and max, label formatter).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {
    /**
     * Only LEFT here; the library's enum also has RIGHT.
     */
    public enum AxisDependency {
        LEFT
    }

    private boolean mEnabled = true;
    private boolean mDrawGridLines = true;
    // NaN while not set: the chart then takes the range from its data
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;
    private ValueFormatter mValueFormatter = null;

    public void setEnabled(boolean _enabled) {
        mEnabled = _enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawGridLines(boolean _enabled) {
        mDrawGridLines = _enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisMinValue(float _min) {
        mAxisMinValue = _min;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMaxValue(float _max) {
        mAxisMaxValue = _max;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setValueFormatter(ValueFormatter _formatter) {
        mValueFormatter = _formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    // The stand-in never forces zero into the range, draws no axis line, adds no space above or below the data and
    // draws its grid lines solid
    public void setStartAtZero(boolean _enabled) {
    }

    public void setDrawAxisLine(boolean _enabled) {
    }

    public void setSpaceTop(float _percent) {
    }

    public void setSpaceBottom(float _percent) {
    }

    public void enableGridDashedLine(float _lineLength, float _spaceLength, float _phase) {
    }
}
