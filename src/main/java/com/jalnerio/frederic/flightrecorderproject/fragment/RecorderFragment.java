/*
 * Runs and displays an active flight recording. onCreateView records the start time, starts a
 * handler loop that writes the elapsed time to a text view every 1000 ms, and calls
 * launchRecorder. launchRecorder posts an ongoing notification, locks the activity and starts an
 * AircraftListener. Dragging the seek bar past 95 asks the user to confirm. On yes,
 * coreStopRecording clears the recording flag, cancels notification 1, stops the listener, unlocks
 * the activity and shows EndOfRecordFragment with the elapsed seconds. The timer, the lifecycle
 * callbacks and the stop path share onRecording, deltaTime and the notification manager.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftListener;
import com.jalnerio.frederic.flightrecorderproject.gui.generic.FloatingActionButton;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.util.Date;

public class RecorderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    AircraftListener acListener = null;
    private FloatingActionButton fab;
    private TextView textViewRecordedTime;
    private TextView textViewElapsedTime;
    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment, and updateTimerThread sets text views from that thread.
     */
    private Handler timerHandler = new Handler();
    private boolean onRecording = false;
    /**
     * Epoch milliseconds taken in onCreateView; the timer subtracts it from the current time.
     */
    private long startRecordingDate = 0;
    /**
     * Whole elapsed seconds, refreshed by the timer only while onRecording is true, and handed to
     * EndOfRecordFragment when recording stops.
     */
    private long deltaTime = 0;
    SeekBar stopBar = null;
    NotificationManager mNotificationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recorder, container, false);

        textViewElapsedTime = (TextView) view.findViewById(R.id.textViewElapsedTime);
        textViewRecordedTime = (TextView) view.findViewById(R.id.textViewRecordedTime);

        stopBar = (SeekBar) view.findViewById(R.id.stopBar);
        stopBar.setOnSeekBarChangeListener(this);

        timerHandler.postDelayed(updateTimerThread, 0);

        Date currentDate = new Date();
        startRecordingDate = currentDate.getTime();

        // Both labels start blank until the first timer tick fills in the elapsed time.
        setRecordTime("");
        setRecordedTime("");

        launchRecorder();

        return view;
    }

    /**
     * Posts the vibrating notification first, reads the flight mode from the user configuration
     * and locks the activity. It then sets onRecording before starting the listener, so the next
     * timer tick already counts.
     */
    public void launchRecorder() {

        prepareNotification(true);

        long flight_mode = UserConfiguration.getUserConf().getFlightMode();
        ((HomepageActivity) getActivity()).setLockMode(true);
        acListener = new AircraftListener(this, flight_mode);
        onRecording = true;
        acListener.startRecording(((HomepageActivity) getActivity()).getCloserAirportLocation());
        timerHandler.postDelayed(updateTimerThread, 0);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // No state is saved while recording
    }

    /**
     * Reposts itself every 1000 ms whether or not recording is on, until onDestroyView removes it.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            if (onRecording){
                // Current time
                Date currentDate = new Date();
                // Integer division truncates, so a start of 1000 ms and a current time of 62500 ms
                // gives 61 seconds.
                deltaTime = (currentDate.getTime() - startRecordingDate) / 1000;
                String recordTime = TimeUtils.getRecordedTimeAsString(deltaTime);
                setRecordTime(recordTime);
            }
            // Reposts even when not recording, so the loop keeps running after coreStopRecording
            // until the view is destroyed.
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Builds notification id 1, which stays until cancelled. Its light is green when live tracking
     * is on and red otherwise, blinking 300 ms on and 1000 ms off. Any exception is swallowed, so
     * mNotificationManager can stay null and later cancels check for that.
     */
    public void prepareNotification(boolean vibrate){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        if (UserConfiguration.getUserConf().isLiveTracked()) {
            mBuilder.setLights(getResources().getColor(R.color.app_green_livetrack24), 300, 1000);
        } else {
            mBuilder.setLights(Color.RED, 300, 1000);

        }
        try {
            mBuilder.setContentTitle("Flight Recorder");
            mBuilder.setContentText("Recording...");
            mBuilder.setSmallIcon(R.drawable.app_recorder_notification);
            // The pattern waits 0 ms, vibrates for 1000 ms, then pauses for 0 ms.
            if (vibrate) mBuilder.setVibrate(new long[] {0, 1000, 0});
            mBuilder.setAutoCancel(false);
            mBuilder.setOngoing(true);
            mBuilder.setUsesChronometer(true);

            Intent resultIntent = new Intent(getActivity(), HomepageActivity.class);
            // Tapping the notification brings the existing HomepageActivity back to the front
            // instead of stacking a new instance.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, 0);

            mBuilder.setContentIntent(resultPendingIntent);

            mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 is the same id that onPause, onDetach and coreStopRecording cancel.
            mNotificationManager.notify(1, mBuilder.build());
        } catch (Exception e){
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While recording, the notification is replaced with one built without vibration, so
        // leaving the screen does not buzz the device again.
        if (onRecording){
            if(mNotificationManager!= null) mNotificationManager.cancel(1);
            prepareNotification(false);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        ((HomepageActivity)getActivity()).setLockMode(false);
        if(mNotificationManager!= null) mNotificationManager.cancel(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer loop started by onCreateView ends with its view
        timerHandler.removeCallbacks(updateTimerThread);
    }


    /**
     * Asks for confirmation before stopping. Answering No resets the bar to 0, so the user must
     * drag it all the way again.
     */
    public void stopRecording(){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Stop recording");
        alertDialog.setIcon(R.drawable.app_recorder_notification);
        alertDialog.setMessage("Sure you want to end recording ?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                coreStopRecording();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopBar.setProgress(0);
            }
        });
        alertDialog.show();
    }

    public void coreStopRecording(){
        // Cleared first so the timer stops updating deltaTime; the value passed on is the last one
        // computed, which can be up to a second behind.
        onRecording = false;
        // Null when prepareNotification failed before the manager was set, as in onPause and onDetach.
        if(mNotificationManager!= null) mNotificationManager.cancel(1);
        acListener.stopRecording();
        acListener = null;
        ((HomepageActivity)getActivity()).setLockMode(false);
        ((HomepageActivity)getActivity()).enableAllInteractions();
        Fragment fragment = new EndOfRecordFragment();

        Bundle bundle= new Bundle();
        // EndOfRecordFragment reads the elapsed seconds under the key "deltaTime".
        bundle.putLong("deltaTime", deltaTime);
        fragment.setArguments(bundle);

        ((HomepageActivity) getActivity()).showFragment(R.id.content_frame, fragment, "end_of_record", true);
    }

    public void setRecordTime(String _timeText){
        textViewElapsedTime.setText(_timeText);
    }

    public void setRecordedTime(String _timeText){
        textViewRecordedTime.setText(_timeText);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only releasing the thumb with progress 96 or higher opens the dialog. A release at a
        // lower value leaves the bar where it is, because the change callbacks do nothing.
        if (seekBar.getProgress() > 95) stopRecording();
    }
}
