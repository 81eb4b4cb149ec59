/*
 * Opens the travel page's settings dialog from the home screen, changes three spinners and presses
 * Save. It then checks that UserConfiguration holds the new values under mode 100 and that the
 * page's labels show them. The dialog is taken as the latest AlertDialog Robolectric recorded, so
 * it must be fetched straight after the gear click.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.fragment.FlightModeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

// The gear of the travel page opens the settings; Save stores sampling, GPS period and
// units, and the page shows them.
@RunWith(RobolectricTestRunner.class)
public class FlightModeSettingsTest {

    /**
     * Reads a TextView's text from the given page by id.
     */
    private static String text(View _page, int _id) {
        return ((TextView) _page.findViewById(_id)).getText().toString();
    }

    @Test
    public void saveStoresTheSettingsAndThePageShowsThem() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        Fragment home = AppScreens.screen(activity, "home");
        View travelPage = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // The travel page is the FlightModeFragment whose flight_mode argument is 100. If none
            // matches, travelPage stays null and the assertion below fails.
            if (page instanceof FlightModeFragment && page.getArguments().getInt("flight_mode") == 100) {
                travelPage = page.getView();
            }
        }
        assertNotNull(travelPage);

        travelPage.findViewById(R.id.imageGear).performClick();
        // Advancing the clock lets the dialog come up before it is fetched.
        AppHost.runClock(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.record_period_spinner)).setSelection(0);  // 31 ms
        ((Spinner) dialog.findViewById(R.id.gps_update_spinner)).setSelection(6);     // 2000 ms
        ((Spinner) dialog.findViewById(R.id.units_spinner)).setSelection(1);          // km/h, m & km
        // The positive button is Save; clicking it stores all three selections at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runClock(500);

        UserConfiguration uc = UserConfiguration.getUserConf();
        // The values are read back with mode 100, the same key that picked the travel page.
        assertEquals(31, uc.getRecordingPeriod(100));
        assertEquals(2000, uc.getGpsUpdatePeriod(100));
        assertEquals(UserConfiguration.UNITS_KMH_M_KM, uc.getUnitsMode(100));
        // The labels are checked on the same page view found before the dialog opened, so Save
        // must update the page in place.
        assertEquals("sampling 31ms", text(travelPage, R.id.textViewRecord));
        assertEquals("gps 2000ms", text(travelPage, R.id.textViewGps));
        assertEquals("km/h, m & km", text(travelPage, R.id.textViewUnits));
    }
}
