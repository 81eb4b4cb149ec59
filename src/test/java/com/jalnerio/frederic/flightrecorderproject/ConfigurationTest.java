/*
 * Saves four values through the configuration screen (drawer row 5) and ends that activity. It
 * then blanks pilot, aircraft and registration in UserConfiguration's memory and starts a new
 * activity. It checks that the four fields are filled again and that UserConfiguration holds the
 * countdown. The order matters: the save click must come before the destroy, and the blanking must
 * come after it and before the second start.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.view.View;
import android.widget.EditText;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

// The configuration screen saves pilot, aircraft, registration and countdown; they are
// read back after a restart of the app.
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Looks the field up by id in the given screen view; an id naming another kind of view fails
     * with a ClassCastException.
     */
    private static EditText field(View _screen, int _id) {
        return (EditText) _screen.findViewById(_id);
    }

    @Test
    public void configurationIsSavedAndReadBackAfterARestart() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        ActivityController<HomepageActivity> controller = AppHost.start();
        AppScreens.drawerRow(controller.get(), 5);
        View screen = AppScreens.screen(controller.get(), "configuration").getView();
        field(screen, R.id.editTextPilotName).setText("Jean Dupont");
        field(screen, R.id.editTextAircraftModel).setText("DR400");
        field(screen, R.id.editTextRegistration).setText("F-GABC");
        field(screen, R.id.editTextCountdown).setText("5");
        // The save click is the only step here that stores the typed values; without it the second
        // screen has nothing to read back.
        screen.findViewById(R.id.buttonSave).performClick();
        // Pause, stop and destroy run in the lifecycle's own order, so the second start builds a
        // new HomepageActivity and a new configuration screen.
        controller.pause().stop().destroy();

        // Only what was stored survives: forget the values kept in memory
        UserConfiguration.getUserConf().setPilotName("");
        UserConfiguration.getUserConf().setAircraftModel("");
        UserConfiguration.getUserConf().setRegistration("");

        // Drawer row 5 is opened again on the new activity, so the fields checked below are filled
        // by the new screen, not left over from the first one.
        HomepageActivity activity = AppHost.start().get();
        AppScreens.drawerRow(activity, 5);
        screen = AppScreens.screen(activity, "configuration").getView();
        assertEquals("Jean Dupont", field(screen, R.id.editTextPilotName).getText().toString());
        assertEquals("DR400", field(screen, R.id.editTextAircraftModel).getText().toString());
        assertEquals("F-GABC", field(screen, R.id.editTextRegistration).getText().toString());
        assertEquals("5", field(screen, R.id.editTextCountdown).getText().toString());
        // The countdown is checked twice: as the text "5" in its field and as the number 5 held by
        // UserConfiguration.
        assertEquals(5, UserConfiguration.getUserConf().getCountDownTime());
    }
}
