// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.data.LineDataSet (the library is not served by
// the reachable registries): the entries of one line and the colours and width the stand-in LineChart draws it with.
// It keeps one 2-argument ctor only, so that the app's `new LineDataSet(null, label)` stays unambiguous.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private List<Entry> mYVals;
    private int mColor = Color.BLACK;
    private float mLineWidth = 1f;
    private int mHighLightColor = Color.rgb(255, 187, 115);

    // The label would name the line in a legend, which the stand-in does not draw
    public LineDataSet(List<Entry> _yVals, String _label) {
        // null stands for no entries yet
        if (_yVals == null) {
            _yVals = new ArrayList<Entry>();
        }
        mYVals = _yVals;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    // Every line is drawn against the left axis
    public void setAxisDependency(YAxis.AxisDependency _dependency) {
    }

    public void setColor(int _color) {
        mColor = _color;
    }

    public int getColor() {
        return mColor;
    }

    // Width in dp
    public void setLineWidth(float _width) {
        mLineWidth = _width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setHighLightColor(int _color) {
        mHighLightColor = _color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    // The stand-in draws neither circles, nor values, nor a fill (the app turns all three off), so their
    // settings have nothing to change
    public void setCircleColor(int _color) {
    }

    public void setCircleSize(float _size) {
    }

    public void setFillAlpha(int _alpha) {
    }

    public void setFillColor(int _color) {
    }

    public void setValueTextColor(int _color) {
    }

    public void setValueTextSize(float _size) {
    }

    public void setDrawValues(boolean _enabled) {
    }

    public void setDrawFilled(boolean _filled) {
    }

    public void setDrawCircles(boolean _enabled) {
    }
}
