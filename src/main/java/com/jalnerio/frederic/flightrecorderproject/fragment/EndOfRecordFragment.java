package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

/**
 * Shown when a recording stops: the recorded duration. Back from it returns home (see
 * HomepageActivity.onBackPressed, tag "end_of_record").
 */
public class EndOfRecordFragment extends Fragment {

    // Recorded duration in whole seconds, set by RecorderFragment as "deltaTime"
    private long deltaTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read in onCreate, and the framework keeps them when the fragment is
        // recreated. Without arguments the duration shows as 0.
        Bundle args = getArguments();
        if (args != null) {
            deltaTime = args.getLong("deltaTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_end_of_record, container, false);

        TextView textViewRecordedTime = (TextView) view.findViewById(R.id.textViewRecordedTime);
        // The text is set once, since the duration does not change while this screen is shown.
        textViewRecordedTime.setText(TimeUtils.getRecordedTimeAsString(deltaTime));

        return view;
    }
}
