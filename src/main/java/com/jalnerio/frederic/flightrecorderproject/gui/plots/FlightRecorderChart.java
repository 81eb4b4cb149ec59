package com.jalnerio.frederic.flightrecorderproject.gui.plots;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a zoomable, draggable line chart holding one dataset; data is replaced wholesale through
 * updateData rather than appended.
 */
public class FlightRecorderChart {
    public static final int HIGHLIGHT_LINE = 4;

    public LineChart chart = null;
    LineDataSet dataSet = null;
    LineData data = null;
    int mutex = 0;
    String label = "";
    int color = 0;
    int timeCount = 0;
    int nbValues = 0;
    public boolean mainDataSetReady = false;
    double min;
    double max;
    String[] uniqueLegendLabels;
    List<Integer> listOfLegendColors;

    /**
     * Constructor
     */
    public FlightRecorderChart(View _view, int _id, String _label, int _color) {
        // Get the graph view
        chart = (LineChart) _view.findViewById(_id);

        // Keep preferences locally
        label = _label;
        color = _color;

        // Create the dataset
        dataSet = new LineDataSet(null, _label);
        // configureDataSet mutates and returns the same instance, so the reassignment keeps the
        // reference unchanged.
        dataSet = configureDataSet(dataSet, _color);

        // Configure the chart
        configureChart();

    }

    /**
     * Configure the dataset
     */
    public LineDataSet configureDataSet(LineDataSet _dataSet, int _color) {
        //
        // Prepare line attributes
        _dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        _dataSet.setColor(_color);
        _dataSet.setCircleColor(Color.WHITE);
        _dataSet.setLineWidth(2f);
        _dataSet.setCircleSize(4f);
        _dataSet.setFillAlpha(65);
        _dataSet.setFillColor(ColorTemplate.getHoloBlue());
        _dataSet.setHighLightColor(Color.rgb(244, 117, 117));

        // No values displayed on chart itself
        _dataSet.setValueTextColor(Color.WHITE);
        _dataSet.setValueTextSize(9f);


        _dataSet.setDrawValues(false);
        _dataSet.setDrawFilled(false);
        _dataSet.setDrawCircles(false);

        return _dataSet;
    }


    /**
     * Configure the graph look&feel
     */
    public void configureChart() {
        // Enable/disable useful features
        chart.setHighlightIndicatorEnabled(true);
        chart.setHighlightEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightLineWidth(HIGHLIGHT_LINE);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // General scaling is switched off, but the per-axis flags below turn X and Y scaling back
        // on separately.
        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.getLegend().setEnabled(false);
        chart.setHardwareAccelerationEnabled(true);
        chart.setDrawBorders(false);
        // A null description leaves no description text drawn on the chart.
        chart.setDescription(null);

        // Change y look
        // Left and right border
        // Grid
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);

        // Give some peripheral extra space on ceiling and floor
        // It just looks better
        leftAxis.setSpaceTop(5f);
        leftAxis.setSpaceBottom(5f);

        // Just some dashed lines...
        leftAxis.enableGridDashedLine(4f, 4f, 0f);

        // Ignore right border
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Change x look
        // Axis labels
        // Vertical grid
        // Axis line
        // Axis label position
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * Set the time axis of chart and configure the number of ticks depending
     * on number of values
     */
    public void setTimeAxis(int _nbValues) {
        // Make time label display optimistic
        XAxis xAxis = chart.getXAxis();
        // Shows about five or six labels whatever the size, e.g. 100 values skip 20 between
        // labels; fewer than 5 values skip none.
        xAxis.setLabelsToSkip(_nbValues / 5);
    }

    /**
     * Set value axis formatter
     */
    public void setValueFormat(ValueFormatter _valueFormatter) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(_valueFormatter);
    }

    /**
     * in order to add highlight at some point
     */
    public void setHighlight(int _xIndex) {
        // Highlighting before any data is set can throw, so the failure is swallowed and nothing
        // is highlighted.
        try {
            chart.highlightValue(_xIndex, 0);
        } catch (Exception e) {
            // We don't have data so we don't configure highlight
        }
    }

    /**
     * Return current highlighted index on chart
     */
    public int getHighlight() {
        Highlight[] indexes = chart.getHighlighted();
        // Returns 0 when nothing is highlighted, which cannot be told apart from a highlight on
        // the first point.
        int highlightIndex = 0;

        if (indexes != null) {
            if (indexes.length > 0) {
                highlightIndex = indexes[0].getXIndex();
            }
        }

        return highlightIndex;
    }

    /*
     * Set color of plot line
     */
    public void setColor(int _color) {
        // kept for updateData, which builds the dataset again
        color = _color;
        dataSet.setColor(_color);
    }

    /**
     * Set min and max values of Y axis
     */
    public void setYMinMax(double _min, double _max) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinValue((float) _min);
        leftAxis.setAxisMaxValue((float) _max);
    }

    /**
     * Set min and max values of X axis (depending on selection)
     */
    public void setXMinMax(int _indexMin, int _indexMax) {
        // Both ends are inclusive, e.g. indices 10 to 19 give 10 visible values.
        int nbValues = 1 + _indexMax - _indexMin;
        ViewPortHandler vph = chart.getViewPortHandler();
        // Reset zoom before
        Matrix m = new Matrix();
        // Allowing a minimum X scale of 1 together with an identity matrix resets any earlier
        // zoom, so the new range is not applied on top of an old zoom.
        vph.setMinimumScaleX(1);
        vph.refresh(m, chart, false);

        // Now apply zoom
        chart.setVisibleXRange(nbValues);
        setTimeAxis(nbValues);
        float[] pts = new float[2];
        pts[0] = _indexMin;
        pts[1] = 0;

        Transformer mTrans = chart.getTransformer(YAxis.AxisDependency.LEFT);
        // Turns the data coordinate of the first selected index into screen pixels, updating pts
        // in place, so the viewport can be centred on it.
        mTrans.pointValuesToPixel(pts);

        vph.centerViewPort(pts, chart);
    }

    /**
     * Return the number of points in current viewport
     */
    public int getVisibleRangeAsIndexCount() {
        // Gives the difference between the highest and lowest visible indices, which is one less
        // than the number of visible points when both ends count.
        return chart.getHighestVisibleXIndex() - chart.getLowestVisibleXIndex();
    }

    /**
     * Update the graph when data thru a background process
     */
    public void updateData(ArrayList<String> _xVals, ArrayList<Entry> _yVals, String _label) {
        // Update preference data
        label = _label;

        // Create a new dataset
        dataSet = new LineDataSet(_yVals, _label);

        // Configure line attributes
        dataSet = configureDataSet(dataSet, color);

        // Count the number of points in series
        nbValues = _yVals.size();

        // Create data and attach previous dataset to it
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // The X labels and the entries are handed over together, so their indices should line up.
        data = new LineData(_xVals, dataSets);

        // Use real data
        chart.setData(data);
        setTimeAxis(nbValues);

        // Configure chart
        // No zoom because it is the whole dataset
        configureChart();

        // We don't need legend here
        chart.getLegend().setEnabled(false);

        // Chart is ready to be updated
        mainDataSetReady = true;

        chart.animateXY(1000, 1000);
    }

    /**
     * Hide the legend and redraw the chart
     */
    public void updateColoredData(final int[] _colors) {
        chart.getLegend().setEnabled(false);
        chart.invalidate();
    }

    /**
     * Refresh the chart after a data change
     */
    public void fullRefresh() {
        // Just make sure chart is refreshed according to new values
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Refresh the chart after a data change
     */
    public void refresh() {
        // Just make sure chart is refreshed according to new values
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Set listeners
     */
    public void setListener(OnChartGestureListener _listenerGesture, OnChartValueSelectedListener _listenerValue) {
        // Set gesture listener
        chart.setOnChartGestureListener(_listenerGesture);

        // Set get data listener
        chart.setOnChartValueSelectedListener(_listenerValue);
    }

    public LineChart getChart() {
        return chart;
    }

}
