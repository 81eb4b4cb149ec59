package com.jalnerio.frederic.flightrecorderproject.business.csv;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AndroidSensorsCsvReader {

    CSVReader csvReader = null;
    boolean headerSkipped = false;

    String fullFilename = "";

    File file = null;


    // number of lines in the CSV file
    int nbCsvLines = 0;

    // csv file version
    String version = "";



    boolean endOfFile = false;

    long recordedTime = 0;
    long samples = 0;


    /**
     * Constructor of AndroidCsvReader: a CSVReader is built with the following characteristics:
     * - separator = ';'
     * - no quote character
     *
     * @param _file the CSV file to read
     */
    public AndroidSensorsCsvReader(File _file) {

        try {
            // Fields are split on ';' with no quote character, matching the format written by
            // AndroidSensorsCsvWriter.
            csvReader = new CSVReader(new FileReader(_file), ';', CSVWriter.NO_QUOTE_CHARACTER);
            file = _file;
        } catch (FileNotFoundException e) {
            csvReader = null;
        }
    }





    // ================================================================================
    // SEVERAL READERS FOR EVERY CONTEXT
    // ================================================================================

    /**
     * Skips the header on the first call, then reads the next line.
     *
     * @return always null: no sample is built by this reader.
     */
    public FlightSample getNextSample() {


        if (isEndOfFile()) {
            return null;
        }

        // The first call consumes the three header lines and then one data line.
        if (!headerSkipped) {
            // skip the three header lines
            try {
                csvReader.readNext();

                csvReader.readNext();

                csvReader.readNext();

                headerSkipped = true;
            } catch (Exception e) {
                endOfFile = true;
                closeFile();
                return null;
            }
        }

        try {

            // The line is read and discarded, so this only advances through the file; no line
            // left is the end of the file.
            if (csvReader.readNext() == null) {
                endOfFile = true;
            }

        } catch (NumberFormatException nfe) {
            return null;
        } catch (Exception e) {
            // if an unlikely exception occurs, then leave the methods and forget the sample
            endOfFile = true;
            closeFile();
        }
        return null;
    }

    /**
     * Close the file in the reader.
     *
     * @return true if the file has been closed, false if an IOException occurred.
     */
    public boolean closeFile() {
        try {
            // csvReader is null if the file could not be opened in the constructor
            if (csvReader != null) {
                csvReader.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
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
}
