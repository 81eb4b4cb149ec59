/*
 * Turns one recorded flight CSV into a KML track in the background, then lets the user view it or
 * mail it as a zip. The host must set the CSV with setCsvFile before the view is created, because
 * onCreateView starts LoadDataTask at once and the task reads csvFile. The task builds the
 * synthesis file and reads the flight overview and sample count. It then streams the CSV, keeping
 * roughly one sample every two seconds for the KML path, with start and end placemarks. Results
 * reach the UI thread through shared fields: kmlReady picks the success or error message in
 * onPostExecute, and kmlFilename and selectedFlight feed the send and view buttons.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalnerio.frederic.flightrecorderproject.HomepageActivity;
import com.jalnerio.frederic.flightrecorderproject.R;
import com.jalnerio.frederic.flightrecorderproject.business.FlightData;
import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidCsvSynthesisReader;
import com.jalnerio.frederic.flightrecorderproject.business.csv.AndroidSensorsCsvFastReader;
import com.jalnerio.frederic.flightrecorderproject.business.csv.CsvFileUtils;
import com.jalnerio.frederic.flightrecorderproject.business.kml.KmlWriter;
import com.jalnerio.frederic.flightrecorderproject.gui.ProgressBarView;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;
import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class KmlGenerationFragment extends Fragment {

    ProgressBarView mProgress = null;
    TextView textViewMessage = null;
    ImageButton imageButtonSend = null;
    ImageButton imageButtonView = null;

    long timeCount = 0;
    File csvFile = null;
    LatLng coordinate = null;
    FlightData data = null;
    /**
     * Starts false and becomes true only on the last line of readFlightData, so every early return
     * leaves the error message.
     */
    boolean kmlReady = false;
    boolean dataReading = false;
    AndroidCsvSynthesisReader csvSynthesis = null;
    double flightDurationInMs;
    /**
     * Path of the written KML, set from KmlWriter after a successful write; both buttons do
     * nothing while it is null.
     */
    String kmlFilename = null;
    String[] items;
    /**
     * Overview of the flight being converted, set by the task; the send button puts its location
     * and date in the mail subject.
     */
    FlightOverview selectedFlight = null;
    float minParameter = Float.MAX_VALUE;
    float maxParameter = Float.MIN_VALUE;
    double minXvalue = 0.0;
    double maxXvalue = 0.0;
    long firstEpoch = 0;
    long lastEpoch = 0;
    LoadDataTask task = null;

    private ListView listViewParameters;

    private ArrayAdapter<String> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_kml_generation, container, false);
        mProgress = (ProgressBarView) v.findViewById(R.id.progressBar);
        mProgress.setValue(0);

        textViewMessage = (TextView) v.findViewById(R.id.textViewResult);
        imageButtonSend = (ImageButton) v.findViewById(R.id.imageButtonDelete);
        // Send and view stay hidden until onPostExecute shows them after a successful write.
        imageButtonSend.setVisibility(View.INVISIBLE);
        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kmlFilename != null) {
                    File theKmlFileToSend = new File(kmlFilename);

                    String app_name = getActivity().getResources().getString(R.string.app_name);

                    // The subject reads "[" + app name + "] - " + location + " on " + date + "
                    // (local time).kmz"; sendMail zips the file before attaching it.
                    sendMail(theKmlFileToSend, "["+app_name+"] - " + selectedFlight.getLocation() +  " on " + selectedFlight.getDate() + " (local time).kmz", "Here is the Google Earth file (KMZ) of the complete flight.");
                }
            }
        });

        imageButtonView = (ImageButton) v.findViewById(R.id.imageButtonView);
        imageButtonView.setVisibility(View.INVISIBLE);
        imageButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kmlFilename != null) {
                    File theKmlFileToSend = new File(kmlFilename);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    // The URI and the KML type together, so a KML viewer can be chosen
                    intent.setDataAndType(Uri.fromFile(theKmlFileToSend), "application/vnd.google-earth.kml+xml");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No KML viewer (Google Earth) on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Generate the KML in background
        task = new LoadDataTask();
        // doInBackground ignores the empty string argument; because the task starts as soon as the
        // view exists, csvFile must already be set.
        task.execute("");

        return v;
    }

    public void sendMail(File file, String subject, String detail) {

        // Here is the list of all potential files :
        ArrayList<File> theFilesToZip = new ArrayList<File>();
        theFilesToZip.add(file);

        // zipFiles returns the path of a zip holding the listed files; only that zip is attached,
        // not the KML itself.
        String fullZipFilename = FileUtils.zipFiles(theFilesToZip);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // A single empty address, so no recipient is filled in.
        String to = "";
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, detail);

        File zipFile = new File(fullZipFilename);
        // If the zip cannot be read, no chooser opens and a toast reports it instead.
        if (zipFile != null && zipFile.canRead()) {

            Uri uri = Uri.fromFile(zipFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } else {
            Toast.makeText(getActivity(), "The file seems to be unreadable.",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Upper bounds start at the lowest double, so negative latitudes and longitudes raise them too.
     */
    double upperLatitude = -Double.MAX_VALUE;
    double lowerLatitude = Double.MAX_VALUE;
    double upperLongitude = -Double.MAX_VALUE;
    double lowerLongitude = Double.MAX_VALUE;
    /**
     * Widens the bounding box to include the point. Example: the first call with (45.1, 5.7) sets
     * all four bounds to that point, since every bound starts at the opposite extreme; a later
     * (44.9, 6.0) lowers lowerLatitude to 44.9 and raises upperLongitude to 6.0.
     */
    public void computeMinMaxLocation(double latitude, double longitude) {
        // Compute bounds
        if (latitude>upperLatitude)
            upperLatitude = latitude;
        if (latitude < lowerLatitude)
            lowerLatitude = latitude;
        if (longitude>upperLongitude)
            upperLongitude = longitude;
        if (longitude < lowerLongitude)
            lowerLongitude = longitude;
    }

    /**
     * Runs readFlightData off the UI thread; progress values and the final result are handled on
     * the UI thread in the overridden callbacks.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            readFlightData();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published by readFlightData, from 0 to 100.
            mProgress.setValue(values[0]);
        }

        @Override
        protected void onPostExecute(Void value) {
            // The screen was left while writing (the app recreated by the system): nothing to show.
            if (!isAdded()) return;
            ((HomepageActivity)getActivity()).setLockMode(false);
            ((HomepageActivity)getActivity()).enableAllInteractions();

            if (kmlReady) {
                int colorGreen = getResources().getColor(R.color.app_second_action);
                textViewMessage.setText("KML successfully generated.");
                textViewMessage.setTextColor(colorGreen);
                // Size in scaled pixels, so the user's font scale applies.
                textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                imageButtonSend.setVisibility(View.VISIBLE);
                imageButtonView.setVisibility(View.VISIBLE);
            }
            else
            {
                int colorRed = getResources().getColor(R.color.app_action_color);
                textViewMessage.setText("An error occurs while generating KML.");
                textViewMessage.setTextColor(colorRed);
            }

        }

        /**
         * Called only from doInBackground, so it must not touch views; it reports only through
         * publishProgress and the shared fields.
         */
        public void readFlightData() {
            long numberOfsamples = 0;
            FlightSample lastSample = null;

            // Without a CSV file there is nothing to convert, and the error message shows.
            if (csvFile == null) {
                kmlReady = false;
                return;
            }

            // Build the synthesis file
            FileUtils.buildSynthesisFile(csvFile, FileUtils.getVersionAsString(getActivity()));


            long startTime = System.currentTimeMillis();

            dataReading = true;
                /*
                Build the Flight Overview
                 */
            FlightOverview flightOverview = CsvFileUtils.getFlightOverview(csvFile);
            selectedFlight = flightOverview;

            // Completed the flight overview with the theSynthesis :
            csvSynthesis = new AndroidCsvSynthesisReader(csvFile);
            // If no synthesis file exists, numberOfsamples stays 0 and flightDurationInMs keeps
            // its previous value; this changes the sampling step and the progress below.
            if (csvSynthesis.isSynthesisFileExists()) {
                csvSynthesis.readSynthesis();
                numberOfsamples = csvSynthesis.getSamples();
                flightDurationInMs = csvSynthesis.getRecordedTime();

                csvSynthesis.closeFile();
            } // csvFile + ".synthesis" exist ?


            // Instantiate KMLWriter
            KmlWriter kmlWriter = new KmlWriter();
            try {
                // Only the ".csv" extension at the end is replaced; this local also hides the field
                // of the same name.
                String kmlFilename = csvFile.getCanonicalPath().replaceAll("\\.csv$", ".kml");
                kmlWriter.openKmlWriter(kmlFilename);
                kmlWriter.setName(selectedFlight.getLocation() + " on " + selectedFlight.getDate());
                kmlWriter.setDescriptionAsHtml(selectedFlight.getDescriptionAsHtml());
            }catch (IOException e)
            {
                // If the KML cannot be opened, the task ends here and the error message shows.
                kmlReady = false;
                return;
            }

            int index = 0;
            long samples = 0;
            // Average time per sample in ms. Example: 600000 ms over 6000 samples gives 100 ms.
            // With 0 samples this is double division, so it yields Infinity or NaN instead of
            // throwing.
            double sampleTime = flightDurationInMs / numberOfsamples;

            // Example: 100 ms per sample gives a step of 20, so one CSV line in twenty becomes a
            // KML point.
            int samplesToPlotModulo = getSamplesToPlotModulo(sampleTime);
            data = new FlightData(csvFile);

            AndroidSensorsCsvFastReader csv = new AndroidSensorsCsvFastReader(csvFile);
            csv.readHeader();

            float rollTotal = 0;
            long nbRoll = 0;

            // Send samples
            while (!csv.isEndOfFile()) {

                // index counts every CSV line, kept or skipped, so the step applies to lines
                // rather than to valid samples.
                if (index % samplesToPlotModulo == 0) {

                    FlightSample sample = csv.getNextSample();
                    // A null sample is neither added nor counted in samples, so the start
                    // placemark waits for the first valid one.
                    if (sample != null) {
                        data.addSample(sample);
                        lastSample = sample;
                        if (samples==0) {
                            kmlWriter.logPlacemarkToKmlFile("Start of flight", "On " + TimeUtils.getTimestampAsString(sample.getEpoch()), sample.getLocation(), "start_style");

                        }

                        kmlWriter.addToPath(sample.getLocation(), null);

                        // Statistics (parameter 15 is the roll)
                        rollTotal += sample.getValueFromParameterId(15);
                        nbRoll++;

                        //Epoch
                        lastEpoch = sample.getEpoch();

                        // Fist epoch
                        if (firstEpoch == 0)
                            firstEpoch = lastEpoch;

                        samples++;
                    }
                }
                else
                    csv.readLine(); // Read and dismiss this line.

                index++;

                // Example: line 50 of 200 samples gives 25 percent; no sample count, no progress.
                int progress = (numberOfsamples > 0) ? (int) ((index * 100) / numberOfsamples) : 0;
                task.publishProgress(progress);
            }
            // The path is closed even when no sample was kept.
            kmlWriter.writeEndOfPath();
            // lastSample is null if no line produced a sample: no flight to write, the error shows.
            if (lastSample == null) {
                kmlWriter.closeFile();
                csv.closeFile();
                return;
            }
            kmlWriter.logPlacemarkToKmlFile("End of flight", "On " + TimeUtils.getTimestampAsString(lastSample.getEpoch()),  lastSample.getLocation(), "end_style");

            task.publishProgress(100);

            // kmlWriter close files
            kmlWriter.closeFile();
            // The local name from the try block is out of scope here, so this writes the field
            // that the buttons read.
            kmlFilename = kmlWriter.getKmlFilename();

            long totalTime = System.currentTimeMillis() - startTime;

            dataReading = false;

            csv.closeFile();

            kmlReady = true;
        }
    }

    /**
     * Example: 100 ms per sample gives 2000 / 100 = 20. Any step below 1 becomes 1, so sample
     * times above 2000 ms keep every line; so do the NaN or Infinity that come from a zero sample
     * count, since both cast to 0.
     */
    public int getSamplesToPlotModulo(double _sampleTime) {
        int samplesToPlotModulo = (int) (2000 / _sampleTime); // One plotted sample every 2000 ms
        if (samplesToPlotModulo == 0)
            samplesToPlotModulo = 1;
        return samplesToPlotModulo;
    }

    /**
     * Must be called before the view is created, since onCreateView starts the task that reads
     * this field.
     */
    public void setCsvFile(File _csvFile) {
        this.csvFile = _csvFile;
    }

    public void setParameterId(int _NewParameterId) {
    }


    /**
     * Life cycle callbacks
     **/
    @Override
    public void onDestroyView() {
        // Once the view is gone, the activity's parameter drop-down is hidden as well.
        super.onDestroyView();

        ((HomepageActivity) getActivity()).hideDropDownMenuParameters();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
