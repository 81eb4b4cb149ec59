package com.jalnerio.frederic.flightrecorderproject.business.csv;

import java.io.File;

public class AndroidCsvSynthesisReader {

    AndroidSensorsCsvFastReader csvFile = null;
    String fullFilename = "";
    File synthesisFile = null;

    boolean endOfFile = false;
    long recordedTime = 0;
    long samples = 0;

    int samplingPeriodMs = 125;

    boolean synthesisFileExists = false;

    double upperLatitude = 0.0;
    double lowerLatitude = 0.0;
    double upperLongitude = 0.0;
    double lowerLongitude = 0.0;

    // set when the synthesis file contains the bounds lines
    boolean boundsAvailable = false;

    int startBattery = 0;
    int endBattery = 0;

    boolean batteryAvailable = false;

    String liveTrackId = null;

    /**
     * Creates a CsvSynthesisReader object to read the CSV header of a .synthesis file associated with the file in parameter. If the .synthesis file does not exist, no reader is opened.
     *
     * @param _file the file to read. WARNING: if the synthesis file exists, then its associated data track file is not used in this method.
     */
    public AndroidCsvSynthesisReader(File _file) {

        /*
            if the .synthesis file exists, then open a reader on it.
            otherwise no reader is opened.
         */

        String synthesisName = _file.getPath().replaceFirst("\\.csv$", ".synthesis.csv");
        synthesisFile = new File(synthesisName);

        if (synthesisFile.exists()) {
            synthesisFileExists = true;
            csvFile = new AndroidSensorsCsvFastReader(synthesisFile);

        } else {
            csvFile = null;
        }
    }

    /**
     * Read the synthesis file header.
     *
     * @return true if ok, false if error
     */
    public boolean readSynthesis() {

        // nothing is read once the end of file (or an error) has been reached
        if (!isEndOfFile()) {

            // read the synthesis
            try {

                String nextLine[];

                // read the synthesis header
                String recordedTimeAsString;
                String samplesAsString;

                // skip the names of the fields
                csvFile.readLine();

                // read the values of the fields
                nextLine = csvFile.readLine().split(";");

                recordedTimeAsString = nextLine[0];
                samplesAsString = nextLine[1];

                recordedTime = Long.decode(recordedTimeAsString);
                samples = Long.decode(samplesAsString);

                // Average period between samples, for example 60000 ms over 480 samples gives 125
                // ms; a samples value of 0 throws ArithmeticException, which is caught below and
                // ends the read.
                samplingPeriodMs = (int) (recordedTime / samples);

                // read the bounds header

                // skip the names of the fields
                String line;
                // Each optional block is a names line followed by a values line; only the names
                // line is tested for null, so a names line without its values line throws and the
                // method returns false.
                line = csvFile.readLine();

                /*
                    if the next line is not null, read the bounds header, otherwise the file is at the end
                 */
                if (line != null) {

                    // read the values of the fields
                    nextLine = csvFile.readLine().split(";");

                    upperLatitude = Double.parseDouble(nextLine[1]);
                    lowerLatitude = Double.parseDouble(nextLine[0]);
                    upperLongitude = Double.parseDouble(nextLine[3]);
                    lowerLongitude = Double.parseDouble(nextLine[2]);

                    boundsAvailable = true;
                }

                // skip the names of the fields

                /*
                    if the next line is not null, read the complements header, otherwise the file is at the end
                 */
                line = csvFile.readLine();

                if (line != null) {

                    if (line != null) {

                        // read the values of the fields
                        nextLine = csvFile.readLine().split(";");

                        // if the battery levels are available, read them
                        if (nextLine.length > 3) {
                            // Values are written as floats such as "87.0", so they are parsed as
                            // double and truncated to int.
                            startBattery = (int) Double.parseDouble(nextLine[2]);
                            endBattery = (int) Double.parseDouble(nextLine[3]);
                            batteryAvailable = true;
                        }

                        // if the live track id is available, read it
                        if (nextLine.length > 4) {
                            liveTrackId = nextLine[4];
                        } else {
                            liveTrackId = null;
                        }
                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                endOfFile = true;
                closeFile();
            }
        }
        return false;
    }

    // ==========================================================================================
    //
    // OTHER METHODS
    //
    // ==========================================================================================

    public boolean closeFile() {
        if (csvFile != null) {
            csvFile.closeFile();
        }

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

    public void setEndOfFile(boolean endOfFile) {
        this.endOfFile = endOfFile;
    }

    public long getSamples() {
        return samples;
    }

    public void setSamples(long samples) {
        this.samples = samples;
    }

    public long getRecordedTime() {
        return recordedTime;
    }

    public void setRecordedTime(long recordedTime) {
        this.recordedTime = recordedTime;
    }

    public double getUpperLatitude() {
        return upperLatitude;
    }

    public void setUpperLatitude(double upperLatitude) {
        this.upperLatitude = upperLatitude;
    }

    public double getLowerLatitude() {
        return lowerLatitude;
    }

    public void setLowerLatitude(double lowerLatitude) {
        this.lowerLatitude = lowerLatitude;
    }

    public double getUpperLongitude() {
        return upperLongitude;
    }

    public void setUpperLongitude(double upperLongitude) {
        this.upperLongitude = upperLongitude;
    }

    public double getLowerLongitude() {
        return lowerLongitude;
    }

    public void setLowerLongitude(double lowerLongitude) {
        this.lowerLongitude = lowerLongitude;
    }

    public boolean isBoundsAvailable() {
        return boundsAvailable;
    }

    public void setBoundsAvailable(boolean boundsAvailable) {
        this.boundsAvailable = boundsAvailable;
    }

    public boolean isSynthesisFileExists() {
        return synthesisFileExists;
    }

    public int getSamplingPeriodMs() {
        return samplingPeriodMs;
    }

    public void setSamplingPeriodMs(int samplingPeriodMs) {
        this.samplingPeriodMs = samplingPeriodMs;
    }

    public int getEndBattery() {
        return endBattery;
    }

    public void setEndBattery(int endBattery) {
        this.endBattery = endBattery;
    }

    public int getStartBattery() {
        return startBattery;
    }

    public void setStartBattery(int startBattery) {
        this.startBattery = startBattery;
    }

    public String getLiveTrackId() {
        return liveTrackId;
    }

    public void setLiveTrackId(String liveTrackId) {
        this.liveTrackId = liveTrackId;
    }
}
