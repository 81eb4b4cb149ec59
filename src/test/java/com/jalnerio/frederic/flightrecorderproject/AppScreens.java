package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// What a user does on the home screen in the tests: tap a drawer row, see which screen is shown.
public class AppScreens {

    // Taps row _row of the drawer list and lets the new screen come up.
    public static void drawerRow(HomepageActivity _activity, int _row) {
        ListView drawer = (ListView) _activity.findViewById(R.id.left_drawer);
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

    // The mail the app handed to the chooser last: the names of the files in its zip attachment.
    public static List<String> mailedZip(HomepageActivity _activity) throws Exception {
        Intent chooser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> names = new ArrayList<String>();
        for (ZipEntry entry : Collections.list(zip.entries())) {
            names.add(entry.getName());
        }
        zip.close();
        return names;
    }
}
