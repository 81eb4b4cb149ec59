package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.fragment.FlightInfoFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.ListOfFlightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The map menu's flight info of a recorded glider flight (metric units), its send popup
// and its delete.
@RunWith(RobolectricTestRunner.class)
public class FlightInfoTest {

    @Test
    public void flightInfoTellsTheFlightMailsAndDeletesIt() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // The synthesis file is named after the CSV, with ".csv" replaced by ".synthesis.csv".
        File csv = RecordedFlight.write("gliding", "Toussus le Noble", 1700000000000L);
        File synthesis = new File(csv.getPath().replace(".csv", ".synthesis.csv"));
        HomepageActivity activity = AppHost.start().get();
        // Row 0 is the only recorded flight.
        AppScreens.openFlight(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_info_flight);
        AppHost.runClock(1000);
        Fragment info = AppScreens.screen(activity, "flight_info");
        assertTrue(info instanceof FlightInfoFragment);
        assertTrue(text(info, R.id.textViewDepartureLocation).startsWith("Toussus le Noble (alt. "));
        assertEquals("Toussus le Noble (near)", text(info, R.id.textViewArrivalLocation));
        // 1700000000000 ms is 14 Nov 2023 at 22:13:20 UTC. The arrival, 510 s later, gives
        // 22:21:50 and the total of 8min 30s.
        assertEquals("14-Nov-2023", text(info, R.id.textViewDepartureDate));
        assertEquals("UTC 22:13:20", text(info, R.id.textViewDepartureTime));
        assertEquals("UTC 22:21:50", text(info, R.id.textViewArrivalTime));
        assertEquals("8min 30s", text(info, R.id.textViewTotalTime));
        // in flight: cruise at 980 m with a dip to 800 m, a 1.5 g pull and a 0.5 g push
        assertEquals("980 m", text(info, R.id.textViewMaxAlt));
        assertEquals("800 m", text(info, R.id.textViewMinAlt));
        assertEquals("1.5g", text(info, R.id.textViewMaxLoadFactor));
        assertEquals("0.5g", text(info, R.id.textViewMinLoadFactor));
        assertEquals("19 km", text(info, R.id.textViewTravelDistance));
        // This is the battery level held in the flight's own data, not the phone's current 80 of
        // 100.
        assertEquals("15 %", text(info, R.id.textViewBattery));
        assertEquals("not tracked", text(info, R.id.textViewLiveTrackLink));
        // The IGC file sits in the CSV's folder and is named after the departure date.
        assertEquals(csv.getParent() + "/2023-11-14-XXX-F24-01.IGC", text(info, R.id.textViewIgcFile));
        assertEquals(csv.getPath(), text(info, R.id.textViewCsvFile));
        // the pilot and registration lines; the empty aircraft model hides its own line
        assertEquals("Jean Dupont", text(info, R.id.textViewPilotName));
        assertEquals("F-GABC", text(info, R.id.textViewRegistration));
        assertEquals(View.GONE, info.getView().findViewById(R.id.textViewAircraftModel).getVisibility());

        // the send popup mails the CSV with its synthesis
        info.getView().findViewById(R.id.imageButtonSend).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_send_csv));
        // The zip holds the CSV first, then its synthesis.
        assertEquals(Arrays.asList(csv.getName(), synthesis.getName()), AppScreens.mailedZip(activity));

        // delete asks, then removes the flight's files and shows the list
        info.getView().findViewById(R.id.imageButtonDelete).performClick();
        // The positive button confirms the delete. The clock run then lets the files go and the
        // list come up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runClock(1000);
        assertFalse(csv.exists());
        assertFalse(synthesis.exists());
        assertTrue(AppScreens.screen(activity, "list_flights") instanceof ListOfFlightFragment);
    }

    // The system recreates the app (e.g. a configuration change it does not handle) while the
    // flight info is shown: the info is rebuilt without its data, then the home screen comes up.
    @Test
    public void appRecreatedOnFlightInfoComesBackHome() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        RecordedFlight.write("gliding", "Toussus le Noble", 1700000000000L);
        ActivityController<HomepageActivity> controller = AppHost.start();
        AppScreens.openFlight(controller.get(), 0);
        shadowOf(controller.get()).clickMenuItem(R.id.action_info_flight);
        AppHost.runClock(1000);

        // The activity is destroyed and rebuilt with its saved state, while the flight info is the
        // shown screen.
        controller.recreate();
        AppHost.runClock(1000);
        // The home screen's list being present means the app came back home instead of failing on
        // the empty info.
        assertNotNull(controller.get().findViewById(R.id.main_list_view));
    }

    private static String text(Fragment _fragment, int _id) {
        return ((TextView) _fragment.getView().findViewById(_id)).getText().toString();
    }
}
