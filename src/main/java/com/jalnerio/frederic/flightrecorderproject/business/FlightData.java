/*
 * Holds every sample of one flight read from a CSV file, together with summary figures (load
 * factor and altitude bounds, travel distance, battery levels, live track id) that callers compute
 * and store through the setters. Samples are appended in order with addSample and then read or
 * replaced by index. The same list object is returned by getArrayList and by getPoints, which lets
 * the colored polyline overlay read the samples as its points, so changes made through either
 * reach the overlay.
 */
package com.jalnerio.frederic.flightrecorderproject.business;

import com.jalnerio.frederic.flightrecorderproject.constantForGeneralUse;
import com.jalnerio.frederic.flightrecorderproject.gui.ColoredPolylineTileOverlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlightData implements ColoredPolylineTileOverlay.PointCollection<FlightSample> {

    /**
     * Canonical path of the source CSV, or null when resolving it threw.
     */
    String fullname=null;
    ArrayList<FlightSample> sampleArrayList =null;
    FlightOverview overview;
    int sampleCount = 0;
    /**
     * Load factor bounds, in m/s2 like column 10, start at 1 g, so a flight with no samples still
     * reports a range of 1 g to 1 g.
     */
    double minLoadFactor=constantForGeneralUse.G,maxLoadFactor=constantForGeneralUse.G;
    /**
     * These stay at zero until a caller sets them; nothing in this class derives them from the
     * samples.
     */
    double minAltitude=0.0,maxAltitude=0.0, travelDistance=0.0;
    int startBattery=0, endBattery=0;
    String liveTrackId = null;


    /**
     * Any exception from getCanonicalPath, including a null file, is caught and only leaves
     * fullname null, so construction still yields an empty, usable sample list.
     */
    public FlightData(File _csvFile) {
        try {
            fullname = _csvFile.getCanonicalPath();
        } catch (Exception e) {
            fullname = null;
        }
        sampleArrayList = new ArrayList<FlightSample>();
    }

    public void addSample(FlightSample _sample) {
        sampleArrayList.add(_sample);
        // The count follows addSample calls only; items added or removed through getArrayList are
        // not counted.
        sampleCount++;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list, unlike getSampleByIndex,
     * which returns null.
     */
    public FlightSample getSample(int _index) {
        return sampleArrayList.get(_index);
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public ArrayList<FlightSample> getArrayList() {
        return sampleArrayList;
    }

    public FlightOverview getFlightOverview() {
        return overview;
    }

    public void setFlightOverview(FlightOverview flightOverview) {
        overview = flightOverview;
    }

    /**
     * The long index is cast to int before set, which throws if it is outside the list; the sample
     * count is unchanged because this only replaces.
     */
    public void changeSample(long _index, FlightSample _sample) {
        sampleArrayList.set((int) _index, _sample);
    }

    /**
     * Bounds are checked against the real list size, e.g. with 10 samples index 10 or -1 returns
     * null and index 9 returns the last one.
     */
    public FlightSample getSampleByIndex(long _index) {
        if(_index >= 0 && _index < sampleArrayList.size())
            return sampleArrayList.get((int)_index);
        return null;
    }

    public double getMinLoadFactor() {
        return minLoadFactor;
    }

    public void setMinLoadFactor(double minLoadFactor) {
        this.minLoadFactor = minLoadFactor;
    }

    public double getMaxLoadFactor() {
        return maxLoadFactor;
    }

    public void setMaxLoadFactor(double maxLoadFactor) {
        this.maxLoadFactor = maxLoadFactor;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getTravelDistance() {
        return travelDistance;
    }

    public void setTravelDistance(double travelDistance) {
        this.travelDistance = travelDistance;
    }

    public int getStartBattery() {
        return startBattery;
    }

    public void setStartBattery(int startBattery) {
        this.startBattery = startBattery;
    }

    public int getEndBattery() {
        return endBattery;
    }

    public void setEndBattery(int endBattery) {
        this.endBattery = endBattery;
    }

    public String getLiveTrackId() {
        return liveTrackId;
    }

    public void setLiveTrackId(String liveTrackId) {
        this.liveTrackId = liveTrackId;
    }

    @Override
    public List<FlightSample> getPoints() {
        return sampleArrayList;
    }
}
