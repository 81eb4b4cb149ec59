package com.jalnerio.frederic.flightrecorderproject.business.csv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class AndroidSensorsCsvSynthesisWriter {

    AndroidSensorsCsvFastReader csvReader = null;
    File csvFile = null;
    String fullFilename = "";

    File csvSynthesisFile = null;
    BufferedWriter csvSynthesisFileWriter = null;


    // number of lines in the CSV file
    int nbCsvLines = 0;

    // csv file version
    String version = "";

    boolean headerSkipped = false;

    boolean endOfFile = false;

    long recordedTime = 0;
    long samples = 0;

    /**
     * Creates the writer of the .synthesis file associated with a track file.
     *
     * @param _file the track file
     */
    public AndroidSensorsCsvSynthesisWriter(File _file) {

        try {
            csvFile = _file;

            // Only the ".csv" extension at the end is replaced; this must stay identical to the name
            // computed by AndroidCsvSynthesisReader.
            String synthesisFileName = _file.getPath().replaceFirst("\\.csv$", ".synthesis.csv");

            csvSynthesisFile = new File(synthesisFileName);
            // The synthesis file is created and truncated as soon as the writer is built, before
            // any synthesis is computed.
            csvSynthesisFileWriter = new BufferedWriter(new FileWriter(csvSynthesisFile));
        } catch (Exception e) {
            e.printStackTrace();
            csvReader = null;
            csvSynthesisFile = null;
        }
    }

    public void readHeader() {
        if (!headerSkipped) {
            // skip the three header lines
            try {
                csvReader.readLine();

                csvReader.readLine();

                csvReader.readLine();

                headerSkipped = true;
            } catch (Exception e) {
                // The exception goes here only when csvReader is null; readLine itself reports
                // failures as null, not as an exception.
                e.printStackTrace();
                closeAll();
            }
        }
    }

    public void closeAll() {
        try {
            if (csvReader != null) {
                csvReader.closeFile();
            }
            if (csvSynthesisFile != null) {
                csvSynthesisFileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        endOfFile = true;
    }


    /**
     * Reads the track file, counts the samples and computes the recorded time from the epochs of the
     * first and last lines, then writes the synthesis header.
     *
     * @param _versionAsString unused
     * @return true if the file is valid and the synthesis file has been created, false if there was an exception
     */
    public boolean buildSynthesis(String _versionAsString) {

        // read the first epoch and the last epoch
        String firstEpochAsString = null;
        String lastLine = null;

        long samples = 0;

        // A new reader is opened on each call, so the track is read from its start every time.
        csvReader = new AndroidSensorsCsvFastReader(csvFile);
        headerSkipped = false;
        endOfFile = false;

        // skip the header
        readHeader();

        try {

            while (!isEndOfFile()) {

                String line = null;
                if ((line = csvReader.readLine()) != null) {

                    // if it's the first line, read the epoch to store the starting time
                    if (firstEpochAsString == null) {

                        StringTokenizer st = new StringTokenizer(line, ";");

                        // skip the first field and read the epoch
                        st.nextToken();
                        String epochAsString = st.nextToken();

                        // store it
                        firstEpochAsString = epochAsString;
                    }

                    // memorize the last line to be able to compute the whole time
                    lastLine = line;

                    samples += 1;

                } else {
                    endOfFile = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeAll();
            return false;
        }

        // no sample line: nothing to synthesize
        if (lastLine == null) {
            closeAll();
            return false;
        }

        try {
            StringTokenizer st = new StringTokenizer(lastLine, ";");

            // skip the first field and read the epoch
            st.nextToken();
            String lastEpochAsString = st.nextToken();

            long firstEpoch = Long.parseLong(firstEpochAsString);
            long lastEpochAsLong = Long.parseLong(lastEpochAsString);
            // Difference of the epoch fields of the first and last data lines, for example 1000
            // and 61000 give 60000; a missing or non-numeric epoch, or a synthesis file that could
            // not be created, ends in the catch below.
            long recordedTime = lastEpochAsLong - firstEpoch;

            String recordedTimeAsString = Long.toString(recordedTime);
            String samplesAsString = Long.toString(samples);


            // write the synthesis

            writeSynthesisHeader(recordedTimeAsString, samplesAsString);

            // close all
            closeAll();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            closeAll();
        }
        return false;
    }

    /**
     * Writes the synthesis header. The 2 elements written are the recorded time and the amount of samples
     *
     * @param recordedTime the recorded time (in ms)
     * @param samples      the amount of entries in the file
     * @return true in both cases
     * @throws IOException
     */
    public boolean writeSynthesisHeader(String recordedTime, String samples) throws IOException {
        String header2LineAsString = "RECORDED_TIME(ms);SAMPLES";
        csvSynthesisFileWriter.write(header2LineAsString);
        csvSynthesisFileWriter.newLine();

        String data2LineAsString = recordedTime + ";" + samples;
        csvSynthesisFileWriter.write(data2LineAsString);
        csvSynthesisFileWriter.newLine();

        return true;
    }

    /**
     * Writes the bounds of the recorded GPS points: a line of field names and a line of values.
     *
     * @param lowerLatitude  the smallest latitude of the recorded GPS points
     * @param upperLatitude  the highest latitude of the recorded GPS points
     * @param lowerLongitude the smallest longitude of the recorded GPS points
     * @param upperLongitude the highest longitude of the recorded GPS points
     * @return true in both cases
     * @throws IOException
     */
    public boolean writeBounds(double lowerLatitude, double upperLatitude, double lowerLongitude, double upperLongitude) throws IOException {

        String sep = ";";

        String header2LineAsString = "LOWER LATITUDE(°)" + sep + "UPPER LATITUDE(°)" + sep +
                "LOWER LONGITUDE(°)" + sep + "UPPER LONGITUDE(°)";

        String data2LineAsString =
                Double.toString(lowerLatitude) + sep +
                        Double.toString(upperLatitude) + sep +
                        Double.toString(lowerLongitude) + sep +
                        Double.toString(upperLongitude);

        csvSynthesisFileWriter.write(header2LineAsString);
        csvSynthesisFileWriter.newLine();
        csvSynthesisFileWriter.write(data2LineAsString);
        csvSynthesisFileWriter.newLine();

        return true;
    }

    /**
     * Write the first header for the complements
     *
     * @param _nzmin          the minimum g-load on the track
     * @param _nzmax          the maximum g-load on the track
     * @param _startBattery   start battery level (0 to 100%)
     * @param _endBattery     end battery level (0 to 100%)
     * @param _liveTrackId the live track id, or null if none
     * @return true in both cases
     * @throws IOException
     */

    public boolean writeComplementOne(double _nzmin,
                                      double _nzmax,
                                      float _startBattery,
                                      float _endBattery,
                                      String _liveTrackId) throws IOException {

        String sep = ";";
        String header2LineAsString = "NZ mini(m.s-2)" + sep +
                "NZ maxi(m.s-2)" + sep +
                "BATTERY start(%)" + sep +
                "BATTERY end(%)" + sep +
                "LIVE TRACK 24 (id)";

        if (_liveTrackId == null) {
            // Always writes a fifth field, so the reader gets "N/A" as the id when none was given.
            _liveTrackId = "N/A";
        }

        String data2LineAsString =
                Double.toString(_nzmin) + sep +
                        Double.toString(_nzmax) + sep +
                        Float.toString(_startBattery) + sep +
                        Float.toString(_endBattery) + sep +
                        _liveTrackId;


        csvSynthesisFileWriter.write(header2LineAsString);
        csvSynthesisFileWriter.newLine();
        csvSynthesisFileWriter.write(data2LineAsString);
        csvSynthesisFileWriter.newLine();

        return true;
    }

    /**
     * Indicates if the file is at end of file
     *
     * @return true if the file reached the end
     */
    public boolean isEndOfFile() {
        return endOfFile;
    }
}
