package com.jalnerio.frederic.flightrecorderproject.business;

import com.jalnerio.frederic.flightrecorderproject.utils.TimeUtils;

import java.io.File;

/**
 * Summary of one recorded flight: its CSV file, the values of the CSV's second header line, and the
 * recorded time and sample count of its synthesis file when there is one.
 */
public class FlightOverview {

    /**
     * Date, location and size are kept as the text of the CSV's second header line; they are never
     * parsed here.
     */
    File csvFile;
    String date;
    String location;
    String size;
    int mode;

    // null when no IGC file was written
    String igcFilename = null;

    // The three aircraft fields are only in newer CSV headers; "" when absent
    String pilotName = "";
    String aircraftModel = "";
    String registration = "";

    // 0 when there is no synthesis file
    long recordedTimeInMs = 0;
    long samples = 0;

    public FlightOverview(File _csvFile, String _date, String _location, String _size, int _mode) {
        csvFile = _csvFile;
        date = _date;
        location = _location;
        size = _size;
        mode = _mode;
    }

    // The flight's synthesis file beside its CSV, which FlightInfoFragment deletes after the CSV
    public File getFlightFile() {
        // Only a trailing ".csv" is replaced, so "flight.csv" gives "flight.synthesis.csv". A path
        // without that ending is returned unchanged, which is the CSV file itself.
        return new File(csvFile.getPath().replaceFirst("\\.csv$", ".synthesis.csv"));
    }

    // absolute path of the CSV file
    public String getFullFilename() {
        return csvFile.getAbsolutePath();
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }

    public String getIgcFilename() {
        return igcFilename;
    }

    public void setIgcFilename(String _igcFilename) {
        igcFilename = _igcFilename;
    }

    public String getPilotName() {
        return pilotName;
    }

    public void setPilotName(String _pilotName) {
        pilotName = _pilotName;
    }

    public String getAircraftModel() {
        return aircraftModel;
    }

    public void setAircraftModel(String _aircraftModel) {
        aircraftModel = _aircraftModel;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String _registration) {
        registration = _registration;
    }

    public void setRecordedTimeInMs(long _recordedTimeInMs) {
        recordedTimeInMs = _recordedTimeInMs;
    }

    public void setSamples(long _samples) {
        samples = _samples;
    }

    // e.g. "1h 2min 5s"
    public String getRecordedTimeAsString() {
        // This is whole seconds, truncated: 3725999 ms gives 3725 s, which is 1h 2min 5s.
        return TimeUtils.getRecordedTimeAsString(recordedTimeInMs / 1000);
    }

    /**
     * The flight described in HTML, wrapped in CDATA so that it can go as is into an XML element
     * (the KML description).
     */
    public String getDescriptionAsHtml() {
        // The pilot and aircraft fields start as "" and must not be set to null, or the length()
        // checks below throw.
        String html = "<b>" + location + "</b> on " + date + "<br/>"
                + "Recorded time: " + getRecordedTimeAsString() + " (" + samples + " samples)<br/>";
        if (pilotName.length() > 0) {
            html += "Pilot: " + pilotName + "<br/>";
        }
        // Either field alone prints the line. A model with no registration gives "Aircraft: DR400
        // " with a trailing space.
        if ((aircraftModel.length() > 0) || (registration.length() > 0)) {
            html += "Aircraft: " + aircraftModel + " " + registration + "<br/>";
        }
        // A "]]>" in the text would end the CDATA section: it is split over two sections
        return "<![CDATA[" + html.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
