package com.jalnerio.frederic.flightrecorderproject.gui.plots;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftListener;

/**
 * Scrolling live chart with touch turned off, fixed Y limits and a window of 80 points; new
 * samples are appended at the right.
 */
public class FlightRecorderRealtimeChart {
    LineChart chart = null;
    LineDataSet dataSet = null;
    LineData data = null;
    int mutex = 0;
    String label = "";
    int color = 0;
    int timeCount = 0;

    double min;
    double max;

    /**
     * Constructor
     */
    public FlightRecorderRealtimeChart(View _view, int _id, String _label, int _color, double _min, double _max) {
        // Get the graph view
        chart = (LineChart) _view.findViewById(_id);

        // Keep preferences locally
        label = _label;
        color = _color;
        min = _min;
        max = _max;

        // Create the dataset
        dataSet = new LineDataSet(null, _label);
        configureDataSet(_color);

        // Configure the chart
        configureChart(_min, _max);
    }

    /**
     * Configure the dataset
     */
    public void configureDataSet(int _color) {
        //
        // Prepare line attributes
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(_color);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setLineWidth(2f);
        dataSet.setCircleSize(4f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(ColorTemplate.getHoloBlue());
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));

        // No values displayed on chart itself
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(9f);

        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircles(false);

    }

    /**
     * Configure the graph look&feel
     */
    public void configureChart(double _min, double _max) {
        // Enable/disable useful features
        chart.setHighlightIndicatorEnabled(false);
        chart.setDescription(label);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setHardwareAccelerationEnabled(true);
        chart.setDrawBorders(false);

        // Change y look
        // Left and right border
        // Grid
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue((float) _min);
        leftAxis.setAxisMaxValue((float) _max);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);

        // Give some peripheral extra space on ceiling and floor
        // It just looks better
        leftAxis.setSpaceTop(50f);
        leftAxis.setSpaceBottom(50f);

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
        xAxis.setDrawLabels(false);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setLabelsToSkip(7);

        // Attach an empty data container holding the dataset
        LineData data = new LineData();
        chart.setData(data);
        chart.getData().addDataSet(dataSet);
    }

    /**
     * Show or hide the time axis labels
     */
    public void setTimeAxisVisible(boolean _visible) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(_visible);
        if (_visible) {
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        }
    }

    /**
     * Set value axis formatter
     */
    public void setValueFormat(ValueFormatter _valueFormatter) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(_valueFormatter);
    }

    /**
     * Add entry into the chart and make data scroll
     */
    public void addEntry(double value) {
        // Drop the data if we are in a situation where clear is in operation
        if (mutex == 1) {
            return;
        }

        LineData lineData = chart.getData();

        if (lineData != null) {
            // Each sample counts as 125 ms, e.g. sample 8 is labelled "1.0s"; the entry's X index
            // is the sample count.
            float xValueToDisplay = timeCount * AircraftListener.SENSOR_PLOT_REFRESH_MS / 1000f;
            lineData.addXValue(xValueToDisplay + "s");
            lineData.addEntry(new Entry((float) value, timeCount), 0);
            timeCount++;

            // limit the number of visible entries
            chart.setVisibleXRange(80);

            chart.notifyDataSetChanged();

            // move to the latest entry
            chart.moveViewToX(lineData.getXValCount() - 81);
            chart.invalidate();
        }
    }

    /**
     * Clear the values and reset the chart
     */
    public void clear() {
        // Raises the flag for the whole rebuild so addEntry drops samples until the chart is set
        // up again.
        mutex = 1;
        chart.clear();

        // Create the dataset
        dataSet = new LineDataSet(null, label);
        configureDataSet(color);

        // Configure the chart
        configureChart(min, max);

        mutex = 0;
        // The time counter restarts at zero so labels begin again at "0.0s".
        timeCount = 0;
        chart.invalidate();
    }
}
