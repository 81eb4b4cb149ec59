package com.jalnerio.frederic.flightrecorderproject.business.csv;

import au.com.bytecode.opencsv.CSVWriter;

import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import java.io.FileWriter;
import java.io.IOException;

public class AndroidSensorsCsvWriter {

    // a CSV writer (OpenCSV library)
    CSVWriter csvWriter = null;

    String fullFilename = "";

    // number of data lines written in the CSV file
    int nbCsvLines = 0;

    // csv file version
    String version = "";

    AircraftParameters aircraftParameters = null;

    /**
     * Creates the CsvWriter. If an IOException occurs, it is caught and false is returned
     *
     * @param filename the filename, or the full path+filename if addpath is false
     * @param _version the version string
     * @param addpath  true to prepend the path to the filename
     * @return true if the file could be opened
     */
    public boolean initializeCsvFile(String filename, String _version, boolean addpath) {

        // set the version string
        version = _version;

        // initialize the filename: either append the path, or directly set the file in the fullFilename string
        if (addpath) {
            fullFilename = FileUtils.getFullFilename(filename);
        } else {
            fullFilename = filename;
        }

        try {
            // be careful: in this method, the CSVWriter is built with a field separator different than the standard ','. The separator used in European CSV context is ';'.
            FileWriter fileWriter = new FileWriter(fullFilename);
            csvWriter = new CSVWriter(fileWriter, ';', CSVWriter.NO_QUOTE_CHARACTER);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Write the header: a line of field names, a line with their values, and the line of parameter names.
     *
     * @param date          the date at the creation of the CSV file
     * @param mode          the mode when the file was created
     * @param location      the location of the GPS position at the creation, if the location is known
     * @param igcFilename   the filename of the corresponding IGC track, if ready
     * @param pilotName     the pilot name
     * @param aircraftModel the aircraft model
     * @param registration  the registration
     * @return true in both cases
     */

    public boolean writeHeader(String date, String mode, String location, String igcFilename, String pilotName, String aircraftModel, String registration) {

        // the first line holds the names of the descriptive fields
        String header1Line[] = {"VERSION", "DATE", "MODE", "LOCATION", "IGC_FILENAME", "PILOT_NAME", "AIRCRAFT_MODEL", "REGISTRATION"};

        csvWriter.writeNext(header1Line);

        // the second line holds their values
        String header2Line[] = {version, date, mode, location, igcFilename, pilotName, aircraftModel, registration};

        csvWriter.writeNext(header2Line);

        // These column names must line up with the order of getCsvEntries, since readers find each
        // value by column index.
        csvWriter.writeNext(AircraftParameters.csvHeader);

        return true;
    }


    public void setAircraftParameters(AircraftParameters _parameters) {
        this.aircraftParameters = _parameters;
    }

    /**
     * Writes the current values of the AircraftParameters as a data line.
     *
     * @return always true; write errors are ignored.
     */
    public boolean writeDataLine() {

        if (aircraftParameters != null) {

            // get the values
            String[] data = aircraftParameters.getCsvEntries();

            if (data != null) {

                // write the line
                try {
                    csvWriter.writeNext(data);
                    nbCsvLines++;
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Close the file in the writer.
     *
     * @return true if the file has been closed, false if an IOException occurred.
     */
    public boolean closeFile() {
        try {
            // Throws NullPointerException if initializeCsvFile failed or was never called.
            csvWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public int getNbCsvLines() {
        return nbCsvLines;
    }

    public void setNbCsvLines(int nbCsvLines) {
        this.nbCsvLines = nbCsvLines;
    }
}
