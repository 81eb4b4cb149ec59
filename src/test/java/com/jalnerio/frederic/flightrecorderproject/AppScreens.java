package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

// What a user does on the home screen in the tests: tap a drawer row, see which screen is shown.
public class AppScreens {

    // Taps row _row of the drawer list and lets the new screen come up.
    public static void drawerRow(HomepageActivity _activity, int _row) {
        ListView drawer = (ListView) _activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(_row, null, drawer), _row, _row);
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
}
