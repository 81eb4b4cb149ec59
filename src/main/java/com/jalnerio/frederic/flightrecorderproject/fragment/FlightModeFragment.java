/*
 * Shows one flight mode's recording settings and lets the user edit them in a dialog. newInstance
 * stores the mode in the arguments Bundle, and onCreate reads it back. onCreateView draws the mode
 * icon, the arrows and the sampling, GPS and units labels from UserConfiguration for that mode.
 * Clicking the icon or the gear opens a dialog with three spinners whose positions map to the
 * value arrays declared here. Save writes the chosen values to UserConfiguration and refreshes the
 * labels from what it then reports.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

public class FlightModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Spinner positions and these values are converted into each other through UserConfiguration,
     * so each array's order has to match its string-array resource. GPS_UPDATES has no 31, so the
     * same value sits at different indices in the two period lists: 125 is index 3 here and index
     * 2 there.
     */
    private static final int RECORD_PERIODS[] = { 31,50,100,125,250,500,1000,2000 };
    private static final int GPS_UPDATES[] = { 50,100,125,250,500,1000,2000 };
    private static final int UNITS_LIST[] = { UserConfiguration.UNITS_KT_FT_NM, UserConfiguration.UNITS_KMH_M_KM };

    /**
     * Default mode, kept when the fragment is created without arguments.
     */
    int flight_mode=UserConfiguration.AC_LISTENER_TRAVEL_RECORDER_MODE;

    LinearLayout mainLayout;

    ImageView modeImageView;
    ImageView imageViewLeft;
    ImageView imageViewRight;
    ImageView imageViewGear;
    ImageView live15minImageView;

    private TextView textViewRecord;
    private TextView textViewGps;
    private TextView textViewUnits;

    /**
     * Guards onClick against building a second dialog while one is being built.
     */
    private boolean alertAuthorized=true;

    /**
     * Keeping the mode in the arguments lets the framework restore it when it recreates the
     * fragment through the empty constructor.
     */
    public static FlightModeFragment newInstance(int mode) {
        FlightModeFragment fragment = new FlightModeFragment();
        Bundle args = new Bundle();
        args.putInt("flight_mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public FlightModeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null)flight_mode = args.getInt("flight_mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_flight_mode, container, false);

        modeImageView = (ImageView) rootView.findViewById(R.id.flightModeImage);
        textViewRecord = (TextView) rootView.findViewById(R.id.textViewRecord);
        textViewGps = (TextView) rootView.findViewById(R.id.textViewGps);
        textViewUnits = (TextView) rootView.findViewById(R.id.textViewUnits);
        imageViewLeft = (ImageView) rootView.findViewById(R.id.imageViewLeft);
        imageViewRight = (ImageView) rootView.findViewById(R.id.imageViewRight);
        imageViewGear = (ImageView) rootView.findViewById(R.id.imageGear);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        live15minImageView = (ImageView) rootView.findViewById(R.id.imageViewLive15min);

        // Only travel mode hides the left arrow and only paragliding mode hides the right one;
        // every other mode shows both.
        if (flight_mode== UserConfiguration.AC_LISTENER_TRAVEL_RECORDER_MODE) {
            //hide left arrow
            imageViewLeft.setVisibility(View.INVISIBLE);
        }
        if (flight_mode==UserConfiguration.AC_LISTENER_PARAGLIDING_RECORDER_MODE) {
            //hide right arrow
            imageViewRight.setVisibility(View.INVISIBLE);
        }

        int imageId = UserConfiguration.getFlightModeHeaderIcon(flight_mode);
        modeImageView.setImageResource(imageId);

        UserConfiguration uc = UserConfiguration.getUserConf();

        // All three values are read for this fragment's mode, not for the mode currently selected.
        int recordingPeriod = uc.getRecordingPeriod(flight_mode);
        int gpsPeriod = uc.getGpsUpdatePeriod(flight_mode);
        int unitMode = uc.getUnitsMode(flight_mode);

        // The string test always holds, so the choice depends on cheat mode alone. With it off,
        // the lite runway background is set and the live15min image stays; with it on, that image
        // is hidden.
        if ("lite".contentEquals("lite") && !UserConfiguration.getUserConf().isOnCheatMode()) {
            Drawable d = getResources().getDrawable(R.drawable.runway_background_lite);
            mainLayout.setBackground(d);
        } else live15minImageView.setVisibility(View.INVISIBLE);

        textViewRecord.setText("sampling "+recordingPeriod+"ms");
        textViewGps.setText("gps "+gpsPeriod+"ms");
        textViewUnits.setText(UserConfiguration.getUnitsFormat(unitMode));

        // Reset on each view creation so a recreated view accepts clicks.
        alertAuthorized=true;

        // The icon and the gear share this fragment as their listener, so both open the same
        // dialog.
        modeImageView.setOnClickListener(this);
        imageViewGear.setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        if (alertAuthorized) {
            // Cleared before building and restored in finally. An exception while building is
            // caught and dropped with no dialog shown, and later clicks are still accepted.
            alertAuthorized = false;
            try {
                LayoutInflater inflater = getActivity().getLayoutInflater();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(UserConfiguration.getUserConf().getFlightModeString(flight_mode));

                View alertDialogLayout = inflater.inflate(R.layout.alert_dialog_preferences_flight_mode_layout, null);

                builder.setView(alertDialogLayout);

                final Spinner recordingPeriodSpinner = (Spinner) alertDialogLayout.findViewById(R.id.record_period_spinner);
                final Spinner gpsUpdateSpinner = (Spinner) alertDialogLayout.findViewById(R.id.gps_update_spinner);
                final Spinner unitsSpinner = (Spinner) alertDialogLayout.findViewById(R.id.units_spinner);

                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The spinner position is turned back into a value through the same array
                        // used for its selection.
                        int value = UserConfiguration.getValueFromArrayIndex(RECORD_PERIODS,recordingPeriodSpinner.getSelectedItemPosition());
                        UserConfiguration.getUserConf().setCustomPreferenceInfo(flight_mode,UserConfiguration.RECORDING_PERIOD,value);

                        value =UserConfiguration.getValueFromArrayIndex(GPS_UPDATES,gpsUpdateSpinner.getSelectedItemPosition());
                        UserConfiguration.getUserConf().setCustomPreferenceInfo(flight_mode,UserConfiguration.GPS_UPDATDING_PERIOD,value);

                        value = UserConfiguration.getValueFromArrayIndex(UNITS_LIST,unitsSpinner.getSelectedItemPosition());
                        UserConfiguration.getUserConf().setCustomPreferenceInfo(flight_mode,UserConfiguration.UNITS_MODE,value);

                        // Labels are refreshed from what UserConfiguration returns after saving,
                        // not from the spinner values directly.
                        int recordingPeriod = UserConfiguration.getUserConf().getRecordingPeriod(flight_mode);
                        int gpsPeriod = UserConfiguration.getUserConf().getGpsUpdatePeriod(flight_mode);
                        int unitMode = UserConfiguration.getUserConf().getUnitsMode(flight_mode);

                        textViewRecord.setText("sampling "+recordingPeriod+"ms");
                        textViewGps.setText("gps "+gpsPeriod+"ms");
                        textViewUnits.setText(UserConfiguration.getUnitsFormat(unitMode));

                    }
                });

                // Discard leaves every setting unchanged.
                builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                // Spinner texts come from string-array resources, whose lengths and order must
                // line up with RECORD_PERIODS, GPS_UPDATES and UNITS_LIST.
                String listOfRecordingPeriods[] = getResources().getStringArray(R.array.recording_periods_array);
                String listOfUpdateGps[] = getResources().getStringArray(R.array.gps_update_array);
                String listOfUnits[] = getResources().getStringArray(R.array.units_array);

                ArrayAdapter<String> recordAdapter = new ArrayAdapter<String>(
                        getActivity(), // Context
                        android.R.layout.simple_spinner_item, // Layout
                        listOfRecordingPeriods); // Array

                ArrayAdapter<String> updateGpsAdapter = new ArrayAdapter<String>(
                        getActivity(), // Context
                        android.R.layout.simple_spinner_item, // Layout
                        listOfUpdateGps); // Array

                ArrayAdapter<String> unitsAdapter = new ArrayAdapter<String>(
                        getActivity(), // Context
                        android.R.layout.simple_spinner_item, // Layout
                        listOfUnits); // Array

                recordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                updateGpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                recordingPeriodSpinner.setAdapter(recordAdapter);
                gpsUpdateSpinner.setAdapter(updateGpsAdapter);
                unitsSpinner.setAdapter(unitsAdapter);

                // Each spinner starts at the index of the stored value. A recording period of 125
                // selects position 3 of RECORD_PERIODS, and a GPS period of 1000 selects position
                // 5 of GPS_UPDATES.
                recordingPeriodSpinner.setSelection(UserConfiguration.getArrayIndexFromValue(RECORD_PERIODS,UserConfiguration.getUserConf().getRecordingPeriod(flight_mode)));
                gpsUpdateSpinner.setSelection(UserConfiguration.getArrayIndexFromValue(GPS_UPDATES,UserConfiguration.getUserConf().getGpsUpdatePeriod(flight_mode)));
                unitsSpinner.setSelection(UserConfiguration.getArrayIndexFromValue(UNITS_LIST,UserConfiguration.getUserConf().getUnitsMode(flight_mode)));

                // Not cancelable, so the dialog closes only through Save or Discard, never through
                // back or an outside touch.
                builder.setCancelable(false);

                AlertDialog alertdialog = builder.create();

                alertdialog.show();
            } catch (Exception e) {
            } finally {
                alertAuthorized = true;
            }
        }
    }
}
