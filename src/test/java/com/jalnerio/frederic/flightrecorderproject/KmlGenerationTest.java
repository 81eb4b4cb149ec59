/*
 * Drives KML output from two entry points, the map screen's menu and the flight list's send
 * action, and checks the generation screen's result text. It checks the KML file parsed as XML,
 * and the view and mail buttons. One test drives KmlWriter directly, with no activity, to check
 * that two runs give identical files. The last test holds AsyncTask work back in a list so the
 * activity can be recreated while that work is pending.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.business.kml.KmlWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The map menu's KML item writes the flight's .kml beside its CSV (start and end
// placemarks, the path); view opens it, send mails it as a .kmz.
@RunWith(RobolectricTestRunner.class)
public class KmlGenerationTest {

    @Test
    public void writesViewsAndMailsTheFlightKml() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        File csv = RecordedFlight.write("travel", "Toussus le Noble", 1700100000000L);
        // The KML path is the CSV path with ".csv" replaced; String.replace changes every
        // occurrence in the path, not only the extension.
        File kml = new File(csv.getPath().replace(".csv", ".kml"));
        HomepageActivity activity = AppHost.start().get();
        AppScreens.openFlight(activity, 0);

        // The menu item is clicked on the flight's map screen, which openFlight left in front.
        shadowOf(activity).clickMenuItem(R.id.action_generate_kml);
        AppHost.runClock(1000);
        Fragment generation = AppScreens.screen(activity, "kml_generation");
        assertEquals("KML successfully generated.",
                ((TextView) generation.getView().findViewById(R.id.textViewResult)).getText().toString());

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml);
        // The root element must declare the gx namespace.
        assertEquals("http://www.google.com/kml/ext/2.2", document.getDocumentElement().getAttribute("xmlns:gx"));
        NodeList placemarks = document.getElementsByTagName("Placemark");
        // The three placemarks are in a fixed order: start at 0, the path at 1, end at 2.
        assertEquals(3, placemarks.getLength());
        assertEquals("Start of flight", child(placemarks.item(0), "name"));
        assertEquals("End of flight", child(placemarks.item(2), "name"));
        // The path's coordinates hold one point per line. Fewer points than samples are allowed,
        // but more than a third of them are required.
        String[] path = child(placemarks.item(1), "coordinates").trim().split("\n");
        assertTrue(path.length > RecordedFlight.SAMPLES / 3);
        // The start and end placemarks repeat the first and last points of the path exactly, as
        // text.
        assertEquals(path[0], child(placemarks.item(0), "coordinates"));
        assertEquals(path[path.length - 1], child(placemarks.item(2), "coordinates"));
        // Each point is "longitude,latitude,altitude". The altitude must parse as an integer
        // within 1 of 160.
        String[] start = path[0].split(",");
        assertEquals(RecordedFlight.LONGITUDE, Double.parseDouble(start[0]), 1e-5);
        assertEquals(RecordedFlight.LATITUDE, Double.parseDouble(start[1]), 1e-5);
        assertEquals(160, Integer.parseInt(start[2]), 1);

        // The view button starts an ACTION_VIEW intent whose data is the KML file's file URI.
        generation.getView().findViewById(R.id.imageButtonView).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(kml), view.getData());

        // Clicking imageButtonDelete must leave a mailed zip whose only entry is the KML file's
        // name.
        generation.getView().findViewById(R.id.imageButtonDelete).performClick();
        assertEquals(Arrays.asList(kml.getName()), AppScreens.mailedZip(activity));
    }

    // The shared writer, given the same flight twice, writes the same whole file twice.
    @Test
    public void theSharedWriterWritesEachFileWhole() throws Exception {
        // Two fixes differing only in latitude give a path of two points.
        Location start = AppHost.fix(48.75, 2.1, 160, 50);
        Location end = AppHost.fix(48.76, 2.1, 160, 50);
        String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            File kml = File.createTempFile("flight", ".kml");
            // KmlWriter.getInstance() is asked again in each round. The final equality requires
            // that nothing from the first file shows up in the second.
            KmlWriter writer = KmlWriter.getInstance();
            // The calls go in this order: open, a placemark, path points, end of path, close.
            writer.openKmlWriter(kml.getPath());
            writer.logPlacemarkToKmlFile("Start of flight", "", start, "start_style");
            writer.addToPath(start, null);
            writer.addToPath(end, null);
            writer.writeEndOfPath();
            writer.closeFile();
            // Parsing throws if the file is not well-formed XML, so each file must be complete
            // once closeFile returns.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml);
            texts[i] = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
        }
        assertEquals(texts[0], texts[1]);
    }

    // A recording stopped before its first data line: the CSV holds only its header
    @Test
    public void flightWithoutSamplesTellsTheKmlError() throws Exception {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        // This call writes a CSV holding only its header; the generation must then report an error
        // rather than produce a file.
        RecordedFlight.write("travel", "Toussus le Noble", 1700100000000L, 0, 80f, null);
        HomepageActivity activity = AppHost.start().get();
        // Drawer row 3 shows the flight list, and the send-KML action is taken on its first entry.
        AppScreens.drawerRow(activity, 3);
        AppScreens.sendFromList(activity, 0, R.id.action_send_kml);
        AppHost.runClock(1000);

        Fragment generation = AppScreens.screen(activity, "kml_generation");
        assertEquals("An error occurs while generating KML.",
                ((TextView) generation.getView().findViewById(R.id.textViewResult)).getText().toString());
        // After the failure the activity is back out of lock mode.
        assertFalse(activity.getLockMode());
    }

    // The system recreates the app (e.g. a configuration change it does not handle) while the
    // KML is being written: the app comes back on its home screen.
    @Test
    public void appRecreatedWhileWritingTheKmlComesBackHome() throws Exception {
        // This test does not call runTasksInline. Every AsyncTask runnable is kept in tasks and
        // not run until the activity has been recreated.
        final List<Runnable> tasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable _command) {
                tasks.add(_command);
            }
        });
        AppHost.phone(AppHost.PHONE_SENSORS);
        RecordedFlight.write("travel", "Toussus le Noble", 1700100000000L);
        ActivityController<HomepageActivity> controller = AppHost.start();
        AppScreens.drawerRow(controller.get(), 3);
        AppScreens.sendFromList(controller.get(), 0, R.id.action_send_kml);
        AppHost.runClock(1000);

        // The activity is recreated while the KML task is still queued.
        controller.recreate();
        AppHost.runClock(1000);
        // The loop runs a copy of the list, so a task that queues another one while it runs does
        // not change the list being iterated.
        for (Runnable task : new ArrayList<Runnable>(tasks)) {
            task.run();
        }
        AppHost.runClock(1000);
        // The recreated activity shows main_list_view once the held-back work has run.
        assertNotNull(controller.get().findViewById(R.id.main_list_view));
    }

    /**
     * Returns the trimmed text of the first descendant with the given tag; it throws if there is
     * none.
     */
    private static String child(org.w3c.dom.Node _placemark, String _tag) {
        return ((Element) _placemark).getElementsByTagName(_tag).item(0).getTextContent().trim();
    }
}
