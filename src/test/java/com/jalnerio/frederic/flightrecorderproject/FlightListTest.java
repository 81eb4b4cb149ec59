/*
 * Writes flights with RecordedFlight.write, then works through the flight list (drawer row 3) and
 * the welcome screen's list. The first test goes step by step: row contents and order, the send
 * popup's CSV and IGC zips, a CSV sent without its synthesis, a confirmed delete, the KML item,
 * and a row tap that opens the map. Each step leaves the state the next one needs; for example,
 * only one flight is left after the delete. The second test writes six flights a day apart and
 * checks that the welcome list shows one leading row plus the five newest.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.KmlGenerationFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.MapLocationFragment;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The flight list shows every recorded flight, newest first; a row mails its files, starts
// its KML, is deleted after a confirmation, and opens its map. The welcome list shows the
// 5 latest flights and opens the map of the one tapped.
@RunWith(RobolectricTestRunner.class)
public class FlightListTest {

    @Test
    public void listMailsDeletesAndOpensRecordedFlights() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // The flights are 100,000,000 ms apart and the newer one is written second; it is still
        // expected at row 0.
        File older = RecordedFlight.write("gliding", "Chavenay", 1700000000000L);
        File newer = RecordedFlight.write("travel", "Toussus le Noble", 1700100000000L);
        HomepageActivity activity = AppHost.start().get();

        AppScreens.drawerRow(activity, 3);
        ListView list = flights(activity);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(TimeUtils.getDateForCsvHeader(new Date(1700100000000L)), text(row, R.id.flightDate));
        assertEquals("Toussus le Noble", text(row, R.id.flightLocation));
        // The size is whole kibibytes by integer division; for example, a 3,000-byte file shows "2
        // Kb".
        assertEquals((newer.length() / 1024) + " Kb", text(row, R.id.flightSize));
        assertEquals("8min 30s", text(row, R.id.flightRecordedTime));
        // The icon is compared by the drawable's source resource id, which must equal the one
        // UserConfiguration gives for the flight's mode.
        assertEquals(UserConfiguration.getFlightModeIcon(UserConfiguration.AC_LISTENER_TRAVEL_RECORDER_MODE), icon(row));
        assertEquals("Chavenay", text(list.getChildAt(1), R.id.flightLocation));
        assertEquals(UserConfiguration.getFlightModeIcon(UserConfiguration.AC_LISTENER_GLIDING_RECORDER_MODE), icon(list.getChildAt(1)));

        // the send popup: a zip of the CSV and its synthesis, then a zip of the IGC file
        row.findViewById(R.id.imageButtonSend).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly; the same popup is used again below for the IGC
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_send_csv));
        assertEquals(Arrays.asList(newer.getName(), newer.getName().replace(".csv", ".synthesis.csv")),
                AppScreens.mailedZip(activity));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_send_igc));
        assertEquals(Arrays.asList("2023-11-16-XXX-F24-01.IGC"), AppScreens.mailedZip(activity));

        // a flight whose synthesis was never built goes with its CSV alone
        new File(older.getPath().replace(".csv", ".synthesis.csv")).delete();
        // Row 1 is the older flight, now without a synthesis, so its zip must hold the CSV alone.
        AppScreens.sendFromList(activity, 1, R.id.action_send_csv);
        assertEquals(Arrays.asList(older.getName()), AppScreens.mailedZip(activity));

        // delete asks first, then the flight leaves the folder and the list
        list.getChildAt(1).findViewById(R.id.imageButtonDelete).performClick();
        // The positive button confirms the delete; the clock then runs so that the file removal
        // and the list refresh finish before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runClock(1000);
        assertFalse(older.exists());
        // The list is looked up again after the delete, and only the newer flight must remain.
        list = flights(activity);
        assertEquals(1, list.getAdapter().getCount());

        // the popup's KML item starts the KML generation
        AppScreens.sendFromList(activity, 0, R.id.action_send_kml);
        // The clock runs so that the kml_generation screen is shown before it is looked up.
        AppHost.runClock(1000);
        assertTrue(AppScreens.screen(activity, "kml_generation") instanceof KmlGenerationFragment);

        // a tap on a row opens its map
        activity.onBackPressed();
        // Back leaves the KML screen, and the flight list is fetched again before its row is
        // tapped.
        AppHost.runClock(1000);
        list = flights(activity);
        // Row 0 is now the only flight, the newer one, so its map must be opened.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.runClock(1000);
        MapLocationFragment map = (MapLocationFragment) AppScreens.screen(activity, "flight_map");
        // The map's CSV must be the newer flight's file, compared with File.equals.
        assertEquals(newer, map.getCsvFile());
    }

    @Test
    public void welcomeListShowsTheFiveLatestAndOpensTheMap() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        File latest = null;
        // Six flights, 86,400,000 ms (a day) apart, named Place 0 to Place 5; latest ends on Place
        // 5, the newest.
        for (int day = 0; day < 6; day++) {
            latest = RecordedFlight.write("travel", "Place " + day, 1700000000000L + day * 86400000L);
        }
        HomepageActivity activity = AppHost.start().get();

        ListView list = (ListView) activity.findViewById(R.id.main_list_view);
        // One leading row plus five flights: the oldest, Place 0, is left out.
        assertEquals(1 + 5, list.getAdapter().getCount());
        for (int row = 1; row <= 5; row++) {
            // Row r must show Place 6 − r, so row 1 is Place 5 and row 5 is Place 1, newest first.
            assertEquals("Place " + (6 - row), text(list.getAdapter().getView(row, null, list), R.id.flightLocation));
        }
        // Tapping row 1, the newest flight, must open the map of the last file written.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppHost.runClock(1000);
        assertEquals(latest, ((MapLocationFragment) AppScreens.screen(activity, "flight_map")).getCsvFile());
    }

    /**
     * The list view inside the list_flights screen; it is looked up each time, since the screen
     * can be rebuilt between steps.
     */
    private static ListView flights(HomepageActivity _activity) {
        return (ListView) AppScreens.screen(_activity, "list_flights").getView().findViewById(R.id.flightsListView);
    }

    /**
     * Text of the view with id _id inside a list row; the cast fails if the id names a view that
     * is not a TextView.
     */
    private static String text(View _row, int _id) {
        return ((TextView) _row.findViewById(_id)).getText().toString();
    }

    /**
     * The resource id the row's flight icon was created from, as recorded by Robolectric's
     * drawable shadow.
     */
    private static int icon(View _row) {
        return shadowOf(((ImageView) _row.findViewById(R.id.flightImage)).getDrawable()).getCreatedFromResId();
    }
}
