/*
 * Loads airport rows from the airports.csv asset into an in-memory list and answers
 * nearest-airport queries by scanning that list. A shared instance comes from getAirportManager,
 * and loadAirportsFile must run before getCloserAirport or getNumberOfAirports, which otherwise
 * return null and 0. The loaded flag is set once loading ends, even after an IOException, so later
 * calls never reload and the list may be empty or partial.
 */
package com.jalnerio.frederic.flightrecorderproject.business.airport;

import android.content.res.AssetManager;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class loads the airport file and finds the closest airport to a position.
 */
public class AirportManager {

    /**
     * Zero-based column positions in each CSV row; any row must have at least nine fields, or
     * indexing throws an exception that loadAirportsFile does not catch.
     */
    private final int NAME_INDEX = 1;
    private final int ICAO_INDEX = 5;
    private final int LATITUDE_INDEX = 6;
    private final int LONGITUDE_INDEX = 7;
    private final int ALTITUDE_INDEX = 8;


    List<Airport> airportList = null;

    private boolean listLoaded;

    private static AirportManager airportManager;

    public AirportManager() {
        super();
        setListLoaded(false);
    }

    /**
     * Created lazily on first call; the public constructor can still build separate instances that
     * each hold their own list.
     */
    public static AirportManager getAirportManager() {
        if (airportManager == null) {
            airportManager = new AirportManager();
        }
        return airportManager;
    }

    /**
     * Reads the CSV airports.csv file located in /assets directory
     * @param _assetManager the AssetManager to get access to the file
     */
    public void loadAirportsFile(AssetManager _assetManager) {
        // Repeated calls do nothing once the flag is set, so the asset is parsed at most once per
        // instance.
        if (!isListLoaded()) {
            airportList = new ArrayList<Airport>();
            try {
                InputStream csvStream = _assetManager.open("airports.csv");
                InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
                CSVReader reader = new CSVReader(csvStreamReader);
                String[] nextLine;

                int rowNumber = 0;

                // skip first line (header)
                reader.readNext();

                // iterates on the lines
                while ((nextLine = reader.readNext()) != null) {

                    rowNumber++;

                    String icao = nextLine[ICAO_INDEX];
                    String name = nextLine[NAME_INDEX];
                    // A blank or non-numeric altitude leaves NaN, while latitude and longitude
                    // below have no such fallback and a bad value throws NumberFormatException.
                    float altitude_ft = Float.NaN;
                    try {
                        altitude_ft = Float.parseFloat(nextLine[ALTITUDE_INDEX]);
                    } catch (NumberFormatException nfe) {
                        // do nothing, altitude is set to NaN by default above
                    }
                    double longitude = Double.parseDouble(nextLine[LONGITUDE_INDEX]);
                    double latitude = Double.parseDouble(nextLine[LATITUDE_INDEX]);

                    Airport airport = new Airport(icao, name, latitude, longitude);
                    airport.setAltitude(altitude_ft);
                    airportList.add(airport);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Placed after the try, so a failed open still marks the list as loaded.
            setListLoaded(true);
        }
    }

    public int getNumberOfAirports() {
        int numberOfAirports = 0;
        if (isListLoaded()) {
            if (airportList != null) {
                numberOfAirports = airportList.size();
            }
        }
        return numberOfAirports;
    }

    public Airport getCloserAirport(double currentPositionLatitude, double currentPositionLongitude) {
        Airport closerAirport = null;
        // Strict comparison keeps the earliest airport in file order when distances tie; an empty
        // list returns null.
        double distanceMini = Double.MAX_VALUE;
        if (isListLoaded()) {
            for (Airport currentAirport : airportList) {
                double distance = currentAirport.computeDistance(currentPositionLatitude, currentPositionLongitude);
                if (distance < distanceMini) {
                    distanceMini = distance;
                    closerAirport = currentAirport;
                }
            }
        }
        return closerAirport;
    }

    public boolean isListLoaded() {
        return listLoaded;
    }

    public void setListLoaded(boolean listLoaded) {
        this.listLoaded = listLoaded;
    }
}
