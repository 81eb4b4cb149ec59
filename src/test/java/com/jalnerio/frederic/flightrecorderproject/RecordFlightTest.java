package com.jalnerio.frederic.flightrecorderproject;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.fragment.EndOfRecordFragment;
import com.jalnerio.frederic.flightrecorderproject.fragment.RecorderFragment;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A flight recorded from the record button (countdown, recorder, CSV, IGC, stop bar and its
// dialog, synthesis, end screen, the flight in both lists), and the lite flavor's 15-minute limit.
@RunWith(RobolectricTestRunner.class)
public class RecordFlightTest {

    private static final long T0 = 5000000000L;       // sensor time of the first event, ns
    private static final long STEP = 20000000L;       // the sensors report at 50 Hz

    // The lines of the recorded file whose name ends so
    private static List<String> file(String _end) throws Exception {
        for (File f : new File(FileUtils.getDedicatedPath()).listFiles()) {
            // ".csv" also matches the synthesis file, so synthesis files are skipped unless _end
            // names one.
            if (f.getName().endsWith(_end) && (_end.contains("synthesis") || !f.getName().contains("synthesis"))) {
                // ISO-8859-1 maps every byte to a character, so reading never fails on bytes that
                // are not UTF-8.
                return Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
            }
        }
        throw new AssertionError("no file *" + _end);
    }

    /**
     * Starts the app with the sensors phone, a first fix and a pilot, then taps record. Returns
     * once the countdown has run and the recorder is on screen.
     */
    private static HomepageActivity recordButton(int _countdown) {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        AppHost.gps(AppHost.fix(48.75, 2.1, 1000, 50));
        UserConfiguration.getUserConf().setConfiguration("Jean Dupont", "DR400", "F-GABC");
        UserConfiguration.getUserConf().setCountDownTime(_countdown);
        activity.findViewById(R.id.fabbutton).performClick();
        // Runs half a second past the countdown, e.g. 2 s gives 2500 ms, so the recorder screen is
        // up.
        AppHost.runClock(_countdown * 1000 + 500);
        assertTrue(AppScreens.screen(activity, "recorder") instanceof RecorderFragment);
        return activity;
    }

    @Test
    public void recordButtonRecordsAFlightUntilTheStopBar() throws Exception {
        HomepageActivity activity = recordButton(2);
        Fragment recorder = AppScreens.screen(activity, "recorder");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // While recording, notification 1 stays on as an ongoing event.
        assertTrue((shadowOf(notifications).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(activity.getLockMode());

        // 10 s of flight at 1000 m and 50 m/s, nose up 10 deg, a fix a second going north, a 2 g pull-up
        for (int i = 0; i < 500; i++) {
            // At 50 Hz, one fix every 50 events is one a second. Each fix moves 50 * 1e-5 = 5e-4
            // deg north, so the last one, at i = 450, is at 48.7545.
            if (i % 50 == 0) {
                AppHost.gps(AppHost.fix(48.75 + i * 1e-5, 2.1, 1000, 50));
            }
            // Nz is 19.6 m/s2 (2 g) for events 200 to 209, which is 0.2 s.
            AppHost.sensors(T0 + i * STEP, 10, 0.5f, 0.2f, (i >= 200 && i < 210) ? 19.6f : 9.8f, 1000f);
        }
        AppHost.runClock(1000);
        String elapsed = ((TextView) recorder.getView().findViewById(R.id.textViewElapsedTime)).getText().toString();
        assertTrue(elapsed, elapsed.matches("\\d+s"));

        AppScreens.stopRecording(activity);
        AppHost.runClock(500);
        Fragment end = AppScreens.screen(activity, "end_of_record");
        assertEquals(elapsed, ((TextView) end.getView().findViewById(R.id.textViewRecordedTime)).getText().toString());
        assertFalse(activity.getLockMode());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // the recorder's once-a-second timer ended with its screen
        Field handler = RecorderFragment.class.getDeclaredField("timerHandler");
        Field timer = RecorderFragment.class.getDeclaredField("updateTimerThread");
        handler.setAccessible(true);
        timer.setAccessible(true);
        assertFalse(((Handler) handler.get(recorder)).hasCallbacks((Runnable) timer.get(recorder)));

        // CSV: the header lines, then a line every sampling period from the start to the stop
        List<String> csv = file(".csv");
        // The -1 limit keeps trailing empty fields, so header indexes hold even when the last
        // fields are blank.
        String[] header = csv.get(1).split(";", -1);
        assertEquals("Jean Dupont;DR400;F-GABC", header[5] + ";" + header[6] + ";" + header[7]);
        assertArrayEquals(AircraftParameters.csvHeader, csv.get(2).split(";"));
        int period = UserConfiguration.getUserConf().getRecordingPeriod();
        long first = Long.parseLong(csv.get(3).split(";")[1]);
        // Starts one step below the first line so that line passes the gap check like every other.
        long previous = first - period - 1;
        double nzMax = 0;
        for (String line : csv.subList(3, csv.size())) {
            String[] f = line.split(";", -1);
            assertEquals(line, 21, f.length);
            long epoch = Long.parseLong(f[1]);
            // Each gap is more than one period and at most one period plus a 20 ms sensor step.
            assertTrue(line, epoch - previous > period && epoch - previous <= period + 20);
            previous = epoch;
            nzMax = Math.max(nzMax, Double.parseDouble(f[10]));
        }
        // 500 events at 20 ms make 10 s. The lines cover it, less one period and two steps of
        // slack.
        assertTrue(previous - first > 10000 - period - 40);
        assertEquals(19.6, nzMax, 1e-4);
        String[] last = csv.get(csv.size() - 1).split(";");
        assertEquals(48.7545, Double.parseDouble(last[2]), 1e-9);      // latest fix
        assertEquals(2.1, Double.parseDouble(last[3]), 1e-9);
        assertEquals(3280.84, Double.parseDouble(last[4]), 0.01);      // 1000 m in ft
        assertEquals(97.19, Double.parseDouble(last[5]), 0.01);        // 50 m/s in kt
        assertEquals("0.5;0.2;9.8", last[8] + ";" + last[9] + ";" + last[10]);
        assertEquals(10, Double.parseDouble(last[11]), 0.01);          // pitch from the rotation vector
        assertEquals(1000, Double.parseDouble(last[17]), 0.01);

        // synthesis: recorded time and samples, bounds, Nz min and max, battery, no live-track id
        List<String> synthesis = file(".synthesis.csv");
        // Recorded time is last minus first epoch. Samples are the lines after the three header
        // lines.
        assertEquals((previous - first) + ";" + (csv.size() - 3), synthesis.get(1));
        String[] bounds = synthesis.get(3).split(";");
        assertEquals(48.75, Double.parseDouble(bounds[0]), 1e-9);
        assertEquals(48.7545, Double.parseDouble(bounds[1]), 1e-9);
        String[] complement = synthesis.get(5).split(";");
        assertEquals(9.8, Double.parseDouble(complement[0]), 1e-4);
        assertEquals(19.6, Double.parseDouble(complement[1]), 1e-4);
        // Battery at start and end are the same here, and N/A is written where there is no
        // live-track id.
        assertEquals("80.0;80.0;N/A", complement[2] + ";" + complement[3] + ";" + complement[4]);

        // IGC, named in the CSV header: the pilot and aircraft, then a B record a second, 1000 m
        List<String> igc = file(header[4]);
        assertEquals("AXXXF24FLIGHT:1", igc.get(0));
        assertTrue(igc.contains("HFPLTPILOTINCHARGE:Jean Dupont"));
        assertTrue(igc.contains("HFGTYGLIDERTYPE:DR400"));
        assertTrue(igc.contains("HFGIDGLIDERID:F-GABC"));
        int records = 0;
        for (String line : igc) {
            if (line.startsWith("B")) {
                // Reading the record: hhmmss, then 48 deg latitude N, then 2.1 deg = 002 deg
                // 06.000' E, then fix A. Pressure altitude is 00000 and GPS altitude is 01000 m.
                assertTrue(line, line.matches("B\\d{6}48\\d{5}N00206000EA0000001000"));
                records++;
            }
        }
        // One either way, since the count depends on where the second boundaries fall in the 10 s.
        assertEquals(10, records, 1);
        assertTrue(igc.get(igc.size() - 1).contains("4845270N"));      // 48.7545 deg = 48 deg 45.270'

        // back home, the flight is on the welcome list (under its header) and in the flight list
        activity.onBackPressed();
        AppHost.runClock(1000);
        // Two rows: the list header and the flight.
        assertEquals(2, ((ListView) activity.findViewById(R.id.main_list_view)).getAdapter().getCount());
        AppScreens.drawerRow(activity, 3);
        assertEquals(1, ((ListView) activity.findViewById(R.id.flightsListView)).getAdapter().getCount());

        // back to home, then back from home offers to leave the app, and Yes leaves it
        activity.onBackPressed();
        AppHost.runClock(1000);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(exit).getTitle().toString().startsWith("Exit"));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted Yes handler run before checking that the activity finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    // A nose-down push past the vertical, from -70 deg down to -110 and back up to -90 at 20 deg/s:
    // near the vertical the pitch comes from the gyro, past it from the mirrored rotation vector.
    @Test
    public void pitchFollowsTheNosePastTheVertical() throws Exception {
        HomepageActivity activity = recordButton(0);
        double[] pitch = new double[200];
        for (int i = 0; i < pitch.length; i++) {
            float rate = (i < 50) ? 0 : (i < 150) ? -20 : 20;      // deg/s
            // Integrates the rate over each 20 ms step, 20 deg/s * 0.02 s = 0.4 deg. So 100 steps
            // down reach -70 - 40 = -110, and 50 steps up reach -90.
            pitch[i] = (i == 0) ? -70 : pitch[i - 1] + rate * STEP / 1e9;
            float half = (float) Math.toRadians(pitch[i] / 2);
            long t = T0 + i * STEP;
            // Quaternion for a rotation of pitch about x: sin(pitch/2) on x, cos(pitch/2) as the
            // scalar.
            AppHost.sensor(Sensor.TYPE_ROTATION_VECTOR, t, (float) Math.sin(half), 0, 0, (float) Math.cos(half));
            AppHost.sensor(Sensor.TYPE_GYROSCOPE, t, (float) Math.toRadians(rate), 0, 0);
            AppHost.sensor(Sensor.TYPE_ACCELEROMETER, t, 0, 0, 9.8f);
        }
        AppScreens.stopRecording(activity);
        List<String> csv = file(".csv");
        long first = Long.parseLong(csv.get(3).split(";")[1]);
        for (String line : csv.subList(3, csv.size())) {
            String[] f = line.split(";", -1);
            // The line's index in pitch is its ms offset divided by the 20 ms step.
            int i = (int) ((Long.parseLong(f[1]) - first) / (STEP / 1000000));
            assertEquals(line, pitch[i], Double.parseDouble(f[14]), 1);
        }
    }

    @Test
    public void liteRecordingStopsItselfAfterFifteenMinutesOfSensorTime() throws Exception {
        HomepageActivity activity = recordButton(0);

        // 900.9 s of sensor time at 10 Hz: still recording
        for (long t = T0; t <= T0 + 900900000000L; t += 100000000L) {
            AppHost.sensors(t, 0, 0, 0, 9.8f, 1000f);
        }
        ShadowLooper.idleMainLooper();
        assertNull(AppScreens.screen(activity, "end_of_record"));

        // past 900 whole seconds the recording stops by itself
        AppHost.sensors(T0 + 901000000000L, 0, 0, 0, 9.8f, 1000f);
        AppHost.runClock(500);
        assertTrue(AppScreens.screen(activity, "end_of_record") instanceof EndOfRecordFragment);
        assertFalse(activity.getLockMode());
        // Recorded time counts from the first event, T0, so it is 901000 ms.
        assertEquals("901000", file(".synthesis.csv").get(1).split(";")[0]);
    }
}
