/*
 * Edits the LiveTrack24 login, password and refresh period, and checks that the credentials work.
 * The view is filled from the UserConfiguration singleton: the saved login and password when not
 * empty, and the spinner position whose PERIOD_FT24 value equals the saved period. Picking a
 * spinner item stores the matching period at once. When a network is up, the floating button
 * stores the trimmed credentials, initializes the LiveTrack24 singleton with them and starts
 * LiveTrack24CheckConnectionTask. Without a network it shows an error in the message view.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24;
import com.jalnerio.frederic.flightrecorderproject.business.livetrack24.LiveTrack24CheckConnectionTask;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.FloatingActionButton;

public class LiveTrack24ConfigFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private FloatingActionButton mFab; // FAB
    private EditText password;
    private EditText login;

    private TextView messageTextView;
    private Spinner lt24Spinner;

    /**
     * Spinner position i stands for PERIOD_FT24[i], so these seven values must stay in the same
     * order as R.array.refresh_lt24_array.
     */
    private static final long[] PERIOD_FT24 = {1, 5, 10, 30, 60, 300, 600};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livetrack24_config, container, false);

        /**
         * FAB Button Configuration
         */

        mFab = (FloatingActionButton) view.findViewById(R.id.fabbutton);

        // Set button color and action
        mFab.setColor(getResources().getColor(R.color.app_action_color));

        // The fragment itself is the click listener, and its onClick runs the check.
        mFab.setOnClickListener(this);

        // The password & login view
        login = (EditText) view.findViewById(R.id.login);
        password = (EditText) view.findViewById(R.id.password);

        // SRC_ATOP tints the field backgrounds in the LiveTrack24 green while keeping their shape.
        login.getBackground().setColorFilter(getResources().getColor(R.color.app_green_livetrack24), PorterDuff.Mode.SRC_ATOP);
        password.getBackground().setColorFilter(getResources().getColor(R.color.app_green_livetrack24), PorterDuff.Mode.SRC_ATOP);

        // Already existing user
        String loginAsString = UserConfiguration.getUserConf().getLogin();
        String passwordAsString = UserConfiguration.getUserConf().getPassword();
        // Only non-empty saved values are copied in; an empty saved value leaves the field as the
        // layout made it.
        if (loginAsString.length()>0)
            login.setText(loginAsString);
        if (passwordAsString.length()>0)
            password.setText(passwordAsString);

        // The TextView
        messageTextView = (TextView) view.findViewById(R.id.textViewMessage);

        // Spinner

        // Retrieve refresh period list
        String[] listOfPeriods = getResources().getStringArray(R.array.refresh_lt24_array);

        // Get the spinner from the xml.
        lt24Spinner = (Spinner) view.findViewById(R.id.refresh_spinner);

        //Create a ListAdapter for the spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listOfPeriods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lt24Spinner.setAdapter(adapter);
        lt24Spinner.setOnItemSelectedListener(this);

        // Select the saved refresh period
        long period = UserConfiguration.getUserConf().getPeriodFT24();
        // If several entries match, the last one wins; if none matches, position 0 is selected.
        // Example: a saved period of 30 selects position 3.
        int periodPosition = 0;
        for (int i = 0; i<PERIOD_FT24.length; i++)
        {
            if (PERIOD_FT24[i] == period)
                periodPosition = i;
        }
        lt24Spinner.setSelection(periodPosition);


        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The range matches the seven entries of PERIOD_FT24, and any other position is ignored.
        // Example: position 4 stores 60.
        if (position>=0 && position<=6)
        {
            long period = PERIOD_FT24[position];
            UserConfiguration.getUserConf().setPeriodLT24(period);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void showStatusMessage(String message) {
        messageTextView.setText(message);
        // Status text is shown in green, while showErrorMessage uses the action colour.
        messageTextView.setTextColor(getResources().getColor(R.color.app_green_livetrack24));
    }

    public void showErrorMessage(String message) {
        messageTextView.setText(message);
        messageTextView.setTextColor(getResources().getColor(R.color.app_action_color));
    }

    @Override
    public void onClick(View v) {
        // Check if connection
        if (isOnline()) {
            Toast.makeText(getActivity(), "Checking connection to LiveTrack24...", Toast.LENGTH_SHORT).show();

            LiveTrack24 live = LiveTrack24.getLiveTrack24();
            // Whitespace is trimmed, so a field holding only spaces counts as empty.
            String loginAsString = login.getText().toString().trim();
            String passwordAsString = password.getText().toString().trim();

            // Avoid empty string, not really beautiful ;-)
            if (loginAsString.length() == 0)
                loginAsString = LiveTrack24.ENTER_LOGIN;
            if (passwordAsString.length() == 0)
                passwordAsString = LiveTrack24.ENTER_LOGIN;

            // Save the data
            UserConfiguration.getUserConf().setLiveTrackingLoginPassword(loginAsString, passwordAsString);

            live.initialize(loginAsString, passwordAsString, LiveTrack24.APP_KEY, LiveTrack24.SECRET_KEY);
            // The task calls showStatusMessage or showErrorMessage on this fragment with the
            // result, if it is still visible.
            LiveTrack24CheckConnectionTask task = new LiveTrack24CheckConnectionTask(this);
            task.execute("");

        } else {
            showErrorMessage("No network connection !");
        }
    }

    /**
     * Returns false when there is no active network (null info), and true while the network is
     * connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


}
