/*
 * Edits the stored user configuration. When the view is created, it loads the pilot name, aircraft
 * model, registration and countdown from the UserConfiguration instance into four text fields, and
 * it registers the fragment itself as the Save button's listener. On Save, onClick writes the
 * three trimmed text fields in one setConfiguration call, then the countdown on its own, then
 * shows a toast. The fields are kept as members because onClick reads them after onCreateView has
 * returned.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

/**
 * Pilot name, aircraft model, registration (written into the CSV and IGC headers) and the
 * countdown before recording; Save stores them in the preferences.
 */
public class ConfigurationFragment extends Fragment implements View.OnClickListener {

    private EditText editTextPilotName;
    private EditText editTextAircraftModel;
    private EditText editTextRegistration;
    private EditText editTextCountdown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_configuration, container, false);

        editTextPilotName = (EditText) view.findViewById(R.id.editTextPilotName);
        editTextAircraftModel = (EditText) view.findViewById(R.id.editTextAircraftModel);
        editTextRegistration = (EditText) view.findViewById(R.id.editTextRegistration);
        editTextCountdown = (EditText) view.findViewById(R.id.editTextCountdown);
        Button saveButton = (Button) view.findViewById(R.id.buttonSave);

        // Show the stored values
        UserConfiguration uc = UserConfiguration.getUserConf();
        editTextPilotName.setText(uc.getPilotName());
        editTextAircraftModel.setText(uc.getAircraftModel());
        editTextRegistration.setText(uc.getRegistration());
        // The hint appears only while the field is empty, for example when the stored registration
        // is an empty string.
        editTextRegistration.setHint(UserConfiguration.IMMAT);
        editTextCountdown.setText(String.valueOf(uc.getCountDownTime()));

        saveButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View _view) {
        UserConfiguration uc = UserConfiguration.getUserConf();
        // After trimming, a blank field is passed as an empty string rather than keeping the
        // stored value; only the countdown below falls back to the stored value.
        uc.setConfiguration(editTextPilotName.getText().toString().trim(),
                editTextAircraftModel.getText().toString().trim(),
                editTextRegistration.getText().toString().trim());

        // An empty or unreadable count keeps the stored one
        try {
            // parseInt throws for "", "abc" or a number beyond the int range such as
            // "99999999999". The catch then writes the kept value back into the field so the
            // screen matches what is stored. A negative entry like "-5" parses and is passed on
            // unchanged.
            uc.setCountDownTime(Integer.parseInt(editTextCountdown.getText().toString().trim()));
        } catch (NumberFormatException e) {
            editTextCountdown.setText(String.valueOf(uc.getCountDownTime()));
        }

        // The toast is shown even when the countdown entry was rejected.
        Toast.makeText(getActivity(), "Configuration saved", Toast.LENGTH_SHORT).show();
    }
}
