package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.widget.ListView;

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
}
