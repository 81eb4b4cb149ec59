package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// What a user does on the home screen in the tests: tap a drawer row, see which screen is shown.
public class AppScreens {

    // Taps the send button of row _row of the flight list and picks _item in its popup.
    public static void sendFromList(HomepageActivity _activity, int _row, int _item) {
        ListView list = (ListView) _activity.findViewById(R.id.flightsListView);
        // getChildAt counts only the row views laid out on screen, so _row must be visible. It
        // matches the list position only while the list is scrolled to the top.
        list.getChildAt(_row).findViewById(R.id.imageButtonSend).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item, without clicking in the popup
        // window.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(_item));
    }

    // Taps row _row of the drawer list and lets the new screen come up.
    public static void drawerRow(HomepageActivity _activity, int _row) {
        ListView drawer = (ListView) _activity.findViewById(R.id.left_drawer);
        // A fresh row view is built for the click. The position and the id passed are both _row.
        drawer.performItemClick(drawer.getAdapter().getView(_row, null, drawer), _row, _row);
        AppHost.runClock(1000);
    }

    // Opens the flight list (drawer row 3), taps its row _row and lets the flight map load.
    public static void openFlight(HomepageActivity _activity, int _row) {
        drawerRow(_activity, 3);
        ListView list = (ListView) screen(_activity, "list_flights").getView().findViewById(R.id.flightsListView);
        list.performItemClick(list.getAdapter().getView(_row, null, list), _row, _row);
        AppHost.runClock(1000);
    }

    // The screen shown under that tag (the tags given to HomepageActivity.showFragment).
    public static Fragment screen(HomepageActivity _activity, String _tag) {
        return _activity.getFragmentManager().findFragmentByTag(_tag);
    }

    // Opens the LiveTrack24 settings (drawer row 4), enters the account, taps the check button and
    // gives back the message the screen shows.
    public static String liveTrack24Account(HomepageActivity _activity, String _login, String _password) {
        drawerRow(_activity, 4);
        View screen = screen(_activity, "livetrack24_config").getView();
        ((EditText) screen.findViewById(R.id.login)).setText(_login);
        ((EditText) screen.findViewById(R.id.password)).setText(_password);
        screen.findViewById(R.id.fabbutton).performClick();
        AppHost.runClock(500);
        return ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString();
    }

    // Taps the record button on the welcome screen and lets a one-second countdown run out.
    public static void startRecording(HomepageActivity _activity) {
        // The countdown is shortened to 1 s. The 2500 ms run covers the countdown and the switch
        // to the recorder screen.
        UserConfiguration.getUserConf().setCountDownTime(1);
        _activity.findViewById(R.id.fabbutton).performClick();
        AppHost.runClock(2500);
    }

    // Drags the recorder's stop bar to its end and answers "Yes" to the confirmation.
    public static void stopRecording(HomepageActivity _activity) {
        View bar = screen(_activity, "recorder").getView().findViewById(R.id.stopBar);
        // The gesture runs along the bar's middle line: it goes down at x = 1, then moves and
        // lifts at the full width, 100 ms apart.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // The latest dialog is the stop confirmation, and its positive button stands for "Yes".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runClock(500);
    }

    // The mail the app handed to the chooser last: the names of the files in its zip attachment.
    public static List<String> mailedZip(HomepageActivity _activity) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next mail.
        // Two sends need two calls.
        Intent chooser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attachment's Uri path is opened as a local file path.
        ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> names = new ArrayList<String>();
        // Names come back in the zip's entry order, which the tests compare with an ordered list.
        for (ZipEntry entry : Collections.list(zip.entries())) {
            names.add(entry.getName());
        }
        zip.close();
        return names;
    }
}
