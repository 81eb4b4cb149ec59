package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

/**
 * Shown by the record button: counts the configured seconds down on screen, then hands over to
 * the recorder. Cancel goes back home.
 */
public class CountdownFragment extends Fragment {

    /**
     * Ticks run on the main thread, so they can set textViewCountdown directly.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper());
    private TextView textViewCountdown;
    private int remainingSeconds = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_countdown, container, false);

        textViewCountdown = (TextView) view.findViewById(R.id.textViewCountdown);
        Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The pending tick is dropped first, so a tick already queued cannot launch the
                // recorder after the user cancelled.
                countdownHandler.removeCallbacks(countdownThread);
                ((HomepageActivity) getActivity()).cancelRecording();
            }
        });

        // The count is in seconds, read from the configuration each time the screen opens
        remainingSeconds = UserConfiguration.getUserConf().getCountDownTime();
        textViewCountdown.setText(String.valueOf(remainingSeconds));
        // A count of 0 launches the recorder at once
        countdownHandler.postDelayed(countdownThread, remainingSeconds > 0 ? 1000 : 0);

        return view;
    }

    /**
     * One tick a second; at 0 the recorder replaces this screen.
     */
    private Runnable countdownThread = new Runnable() {
        public void run() {
            // The count drops before the test. With 3 configured, the screen shows 3, then 2 and
            // 1, and the recorder starts at 3 s. With 0 or less, the immediate tick goes below 0
            // and launches at once.
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                ((HomepageActivity) getActivity()).launchRecorderFragment();
            } else {
                textViewCountdown.setText(String.valueOf(remainingSeconds));
                // The tick reposts itself; only cancel and onDestroyView stop it.
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The count stops when the screen goes, whoever replaced it
        countdownHandler.removeCallbacks(countdownThread);
    }
}
