/*
 * Builds the about screen once, when its view is created. It inflates the layout, then fills a
 * version line, the device name, one status line per sensor and a Play services line. Every sensor
 * is looked up through the same SensorsHelper, with the activity passed in. Each sensor line comes
 * from getSensorStatus, which only tests whether the helper returned a sensor object. The text is
 * set once here and is not updated while the view stays on screen.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.hardware.Sensor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.SensorsHelper;

/**
 * Version of the app and status of what recording needs: the sensors and Play services checked by
 * WelcomeFragment.checkDeviceHealth.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        SensorsHelper helper = SensorsHelper.getSensorHelper();

        ((TextView) view.findViewById(R.id.textViewVersion)).setText(
                "Version " + FileUtils.getVersionAsString(getActivity()));
        ((TextView) view.findViewById(R.id.textViewDevice)).setText(SensorsHelper.getDeviceName());

        ((TextView) view.findViewById(R.id.textViewRotationSensor)).setText(
                getSensorStatus("Rotation vector", helper.getRotationSensor(getActivity())));
        ((TextView) view.findViewById(R.id.textViewGyroSensor)).setText(
                getSensorStatus("Gyroscope", helper.getGyroSensor(getActivity())));
        ((TextView) view.findViewById(R.id.textViewAcceleroSensor)).setText(
                getSensorStatus("Accelerometer", helper.getAcceleroSensor(getActivity())));

        String pressureStatus = getSensorStatus("Pressure sensor", helper.getPressureSensor(getActivity()));
        String pressureInfo = helper.getPressureSensorInfo(getActivity());
        // The helper's extra text is appended only when it is non-empty, so a phone whose helper
        // gives nothing shows just "Pressure sensor: available" or "Pressure sensor: missing".
        if (pressureInfo.length() > 0) {
            pressureStatus += " (" + pressureInfo + ")";
        }
        ((TextView) view.findViewById(R.id.textViewPressureSensor)).setText(pressureStatus);

        String playServices = "Google Play services: available";
        // Every result other than SUCCESS gets the same "not up to date" text, whether Play
        // services are missing, disabled or out of date.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            playServices = "Google Play services: not up to date (update it on Google Play Store)";
        }
        ((TextView) view.findViewById(R.id.textViewPlayServices)).setText(playServices);

        return view;
    }

    // "<label>: available" or "<label>: missing"
    private String getSensorStatus(String _label, Sensor _sensor) {
        // A null from the helper is the only case reported as missing, e.g. getGyroSensor
        // returning null gives "Gyroscope: missing".
        if (_sensor == null) {
            return _label + ": missing";
        }
        return _label + ": available";
    }
}
