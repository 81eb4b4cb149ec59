/*
 * Plots five live series on realtime charts: pitch, roll and the load factors Nx, Ny and Nz.
 * onCreateView creates an AircraftListener bound to this fragment with mode 0, then builds each
 * chart with its own color and range. graphAddPitchValue appends one sample to all five charts
 * together and clears them all once its counter passes NB_MAX_GMT. The charts exist only after
 * onCreateView, so graphAddPitchValue must not run before it.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftListener;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.FlightRecorderRealtimeChart;
import com.jalnerio.frederic.flightrecorderproject.gui.plots.LoadFactorValueFormatter;

public class SensorsFragmentPro extends Fragment {

    AircraftListener acListener = null;
    FlightRecorderRealtimeChart pitchChart = null;
    FlightRecorderRealtimeChart rollChart = null;
    FlightRecorderRealtimeChart nxChart = null;
    FlightRecorderRealtimeChart nyChart = null;
    FlightRecorderRealtimeChart nzChart = null;
    /**
     * Sample limit: the 5001st call to graphAddPitchValue clears every chart and resets the
     * counter.
     */
    public static final int NB_MAX_GMT = 5000;
    /**
     * Counts samples added since the last clear.
     */
    long timeCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_sensors, container, false);

        // Uses mode 0 rather than the configured flight mode, and startRecording is never called
        // here.
        acListener = new AircraftListener(this, 0);

        // Pitch and roll use a -90 to 90 range, Nx and Ny use -1.1 to 1.1, and Nz uses 0.4 to 1.6.
        pitchChart = new FlightRecorderRealtimeChart(view, R.id.pitchChart, "Pitch", getResources().getColor(R.color.app_pitch), -90, 90);
        pitchChart.setValueFormat(new LoadFactorValueFormatter());

        rollChart = new FlightRecorderRealtimeChart(view, R.id.rollChart, "Roll", getResources().getColor(R.color.app_roll), -90, 90);
        rollChart.setValueFormat(new LoadFactorValueFormatter());

        nxChart = new FlightRecorderRealtimeChart(view, R.id.nxChart, "Nx", getResources().getColor(R.color.app_nx), -1.1, 1.1);
        nxChart.setValueFormat(new LoadFactorValueFormatter());

        nyChart = new FlightRecorderRealtimeChart(view, R.id.nyChart, "Ny", getResources().getColor(R.color.app_ny), -1.1, 1.1);
        nyChart.setValueFormat(new LoadFactorValueFormatter());

        nzChart = new FlightRecorderRealtimeChart(view, R.id.nzChart, "Nz", getResources().getColor(R.color.app_nz), 0.4, 1.6);
        nzChart.setValueFormat(new LoadFactorValueFormatter());
        // Only the Nz chart is told here to show its time axis.
        nzChart.setTimeAxisVisible(true);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void graphAddPitchValue(double pitch, double roll, double nx, double ny, double nz) {

        pitchChart.addEntry(pitch);
        rollChart.addEntry(roll);
        nxChart.addEntry(nx);
        nyChart.addEntry(ny);
        nzChart.addEntry(nz);
        timeCount ++;
        // Counts 1 to 5000 add points without clearing; the next call pushes the count to 5001,
        // which wipes all five charts and starts again from 0.
        if (timeCount > NB_MAX_GMT) {
            timeCount = 0;
            pitchChart.clear();
            rollChart.clear();
            nxChart.clear();
            nyChart.clear();
            nzChart.clear();
        }
    }
}
