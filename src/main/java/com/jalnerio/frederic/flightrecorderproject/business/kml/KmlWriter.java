/*
 * Streams a flight to a KML file as it happens, through one shared writer whose flags track what
 * has already gone to disk. openKmlWriter creates the file and resets that state.
 * logPlacemarkToKmlFile writes the document header on its first call and then a point marker,
 * addToPath opens a LineString on its first call and appends one coordinate line per new position,
 * and the tour methods append a gx:Tour of FlyTo cameras. closeFile appends the closing tags if
 * they are missing and closes the stream. Write failures are caught and recorded in fileError, and
 * altitudes pass through getSafeAltitude so an out-of-range reading reuses the last good one.
 */
package com.jalnerio.frederic.flightrecorderproject.business.kml;

import android.location.Location;

import com.jalnerio.frederic.flightrecorderproject.utils.EasyStringBuilder;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/*
KML Writer

Use the singleton to make sure that there is only one instance ...

use of :

Writting Flight (KML format)

When writting to KML, there are 3 cases :
- placemarks
- path ( LineString in kml )
- and tour ( gx:Tour with FlyTo cameras in kml )

============================================================================
KML reference

FlyTo heading :	0 = facing north, 90 = facing east, 180 = facing south, 270 = facing west.
FlyTo tilt : 	0 = two-dimensional nadir view, 90 = two-dimensional horizon view

====================================================================================================
Coordinates in google earth are in the following order : longitude,latitude and altitude in meters.

*/

public class KmlWriter {

    /**
     * Created on the first getInstance call and shared after that, so the state below carries over
     * between flights unless openKmlWriter resets it.
     */
    private static KmlWriter instance = null;

    String filePath = "";
    String fullFilename = "";

    /**
     * Open stream to the current KML file; null until openKmlWriter succeeds, and every write
     * method writes to it directly.
     */
    FileWriter kmlFile = null;

    /**
     * fileError stays true after a failed open or write until the next successful openKmlWriter,
     * and blocks the placemark and path methods; kmlFileReady is true only after a successful
     * open; pathIsStarted records that the LineString opening tags are already on disk.
     */
    boolean fileError;
    boolean kmlFileReady;
    boolean pathIsStarted ;

    /**
     * Holds the path given to the last successful openKmlWriter, and stays null if none has
     * succeeded.
     */
    String kmlFileName = null;
    /**
     * Seconds each FlyTo takes in the tour; 0.2 gives five camera moves per second of playback.
     */
    double cameraDuration = 0.2;

    /**
     * Both go into the header, so they must be set before the first placemark triggers it; changes
     * after that do not reach the file. The description may carry HTML markup.
     */
    String name = "";
    String description = "";

    /**
     * Last position written to the path, used by addToPath to drop repeats; reset to 0,0 on open,
     * so a first point at exactly 0,0 is dropped as well.
     */
    double previousLatitude = 0;
    double previousLongitude = 0;

    /**
     * Guard the header and footer so each is written once per file; closeFile checks
     * footerIsWritten.
     */
    boolean headerIsWritten = false;
    boolean footerIsWritten = false;
    /**
     * Last altitude getSafeAltitude accepted; it starts at 0, so a reading rejected before any
     * good one gives 0. It is not reset on open, so a new file can start from the previous
     * flight's value.
     */
    double lastValidAltitude = 0;

    public KmlWriter() {


        fileError = false;
        kmlFileReady = false;
        pathIsStarted = false;
        headerIsWritten = false;
        footerIsWritten = false;

    }

    /**
     * Lazily creates the shared writer; later calls return the same object with its current file
     * and flags.
     */
    public static KmlWriter getInstance() {
        if (KmlWriter.instance == null) {
            KmlWriter.instance = new KmlWriter();
        }
        return KmlWriter.instance;
    }



    public void setName(String _name) {
        name = _name;
    }

    public void setDescriptionAsHtml(String _description) {
        description = _description;
    }

    public void openKmlWriter(String _fullFilename) {
        try {
            // Passing false truncates any existing file instead of appending to it. The header,
            // footer, path and error flags and the previous point are reset, so a new file on the
            // shared instance is written whole.
            kmlFile = new FileWriter(_fullFilename, false);
            kmlFileReady = true;
            headerIsWritten = false;
            footerIsWritten = false;
            pathIsStarted = false;
            fileError = false;
            previousLatitude = 0;
            previousLongitude = 0;
            kmlFileName =_fullFilename;
        } catch (IOException e) {
            // If the file cannot be created, these flags stop placemark and path writes; the tour,
            // writeLine and writeBld methods do not check them.
            fileError = true;
            kmlFileReady = false;
        }
    }


    public void setCameraDuration(double _camDuration) {
        cameraDuration = _camDuration;
    }

    public String getKmlFilename() {
        return kmlFileName;
    }

    public boolean isWriterError() {
        return fileError;
    }

    /**
     * Writes the XML declaration, the KML and gx namespaces, the opened Document with name and
     * description, a screen overlay logo, then the shared styles; the Document stays open until
     * writeKmlFooter closes it.
     */
    private void writeKmlHeader() {

        EasyStringBuilder bld = new EasyStringBuilder();

        try {
            bld.addLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bld.addLine("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
            bld.addLine("xmlns:gx=\"http://www.google.com/kml/ext/2.2\">");
            bld.addLine("<Document>");

            bld.addLine("<name>" + name + "</name>");
            bld.addLine("<description>"+ description + "</description>");

            //display the FlightRecorder logo in Google earth
            bld.addLine("<ScreenOverlay id=\"FlightRecorder24\">");
            bld.addLine("<name>FlightRecorder24</name>");
            bld.addLine("<visibility>1</visibility>");
            bld.addLine("<Icon>");
            bld.addLine("<href>https://lh6.googleusercontent.com/J9icdbXMbA7wR8mY18Cs_xQ5X286OqcD_e0_QHXze5H8TEIFC34ial50MQcNhxQOKUmEIGDnNmxRbnI=w1896-h791</href>");
            bld.addLine("</Icon>");
            // Both anchors at fraction 0.005, 0.99 pin the overlay's top-left corner near the
            // top-left of the screen.
            bld.addLine("<overlayXY x=\"0.005\" y=\"0.99\" xunits=\"fraction\" yunits=\"fraction\">");
            bld.addLine("</overlayXY>");
            bld.addLine("<screenXY x=\"0.005\" y=\"0.99\" xunits=\"fraction\" yunits=\"fraction\">");
            bld.addLine("</screenXY>");
            bld.addLine("</ScreenOverlay>");
            //end of the logo

            kmlFile.write(bld.toString());

            //now add the different styles

            bld = addTheStyles();
            kmlFile.write(bld.toString());


            // Set only after both writes succeed, so a failure leaves it false while fileError
            // blocks any retry through logPlacemarkToKmlFile.
            headerIsWritten = true;

        } catch (IOException e) {
            fileError = true;
        }

    }


    /**
     * Closes the Document and kml elements opened by the header.
     */
    private void writeKmlFooter() {

        EasyStringBuilder bld = new EasyStringBuilder();
        try {

            bld.addLine("</Document>");
            bld.addLine("</kml>");
            kmlFile.write(bld.toString());
        } catch (IOException e) {
            fileError = true;
        }

        // Set even when the write failed, so closeFile never tries the footer twice.
        footerIsWritten = true;


    }

    /**
     * Only this method writes the header, so a placemark must be logged before path or tour output
     * for the header to come first in the file. The style argument is an id without the hash,
     * matching one defined in addTheStyles such as start_style, end_style or data_style.
     */
    public void logPlacemarkToKmlFile(String _name, String _description, Location _location, String _style) {
        EasyStringBuilder bld;

        //write data directly to the disk

        if ((kmlFileReady) && (!fileError)) {

            if (!headerIsWritten) {
                writeKmlHeader();
            }

            bld = addPlacemark(_name, _description, _location, _style);

            try {
                kmlFile.write(bld.toString());
            } catch (IOException e) {
                fileError = true;

            }
        }
    }


    /**
     * Opens a Placemark holding a LineString in the redLineFlight style; the coordinates element
     * stays open so addToPath can append one line per point until writeEndOfPath closes it. The
     * location itself is written by addToPath right after this returns.
     */
    public void writeStartPath(Location location) {

        EasyStringBuilder bld = new EasyStringBuilder();

        try {
            bld= new EasyStringBuilder();

            //path start
            bld.addLine("<Placemark>");
            bld.addLine("<styleUrl>#redLineFlight</styleUrl>");
            bld.addLine("<LineString>");
            bld.addLine("<tessellate>1</tessellate>");
            // Absolute mode means the altitude values are metres above sea level, not above the
            // ground.
            bld.addLine("<altitudeMode>absolute</altitudeMode>");
            bld.addLine("<coordinates>");

            kmlFile.write(bld.toString());
            pathIsStarted=true;

        } catch (IOException e) {
            fileError = true;
        }

    }


    /**
     * Closes the coordinates, LineString and Placemark opened by writeStartPath; it must run
     * before the footer so the elements nest inside the Document.
     */
    public void writeEndOfPath() {
        // endding path
        EasyStringBuilder bld = new EasyStringBuilder();
        try {
            bld.addLine("</coordinates>");
            bld.addLine("</LineString>");
            bld.addLine("</Placemark>");
            kmlFile.write(bld.toString());
        } catch (IOException e) {
            fileError = true;
        }


    }


    /**
     * Appends one position to the open LineString, writing the opening tags first if the path has
     * not started; a null location only starts the path.
     */
    public void addToPath(Location location, Calendar calendar) {

        String coordinatesAsString = "";
        EasyStringBuilder bld = new EasyStringBuilder();

        //first write data directly to the disk

        if ((kmlFileReady) && (!fileError)) {

            if (!pathIsStarted) {
                writeStartPath(location);
            }

            if(location!=null){
                try {
                    bld = new EasyStringBuilder();
                    coordinatesAsString = getKmlCoordinates(location);

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // skip a point only when it repeats the previous position
                    if ((previousLatitude != latitude) || (previousLongitude != longitude)) {
                        // Only latitude and longitude are compared, so a point that differs only
                        // in altitude counts as a repeat. Example: (1.5, 43.2), (1.5, 43.2), (1.6,
                        // 43.2) give two coordinate lines; the repeat writes an empty string.
                        bld.addLine(coordinatesAsString);
                        previousLatitude = latitude;
                        previousLongitude = longitude;
                    }
                    kmlFile.write(bld.toString());
                } catch (IOException e) {
                    fileError = true;
                }
            }
        }
    }


    /**
     * Opens a gx:Tour and its gx:Playlist; writeFlyTo calls then add steps until writeEndOfTour
     * closes both. It does not check kmlFileReady or fileError, so the file must be open, and the
     * tour must come before closeFile writes the footer so it stays inside the Document.
     */
    public void writeStartOfTour(){

        EasyStringBuilder bld = new EasyStringBuilder();

        //start of tour
        bld.addLine("<gx:Tour>");
        bld.addLine("<name>Flight tour</name>");
        bld.addLine(" <gx:Playlist>");

        writeBld(bld);

    }

    public void writeEndOfTour(){

        EasyStringBuilder bld = new EasyStringBuilder();

        //wait at the end
        bld.addLine("<gx:Wait>");
        // Holds the last camera view for ten seconds before the tour ends.
        bld.addLine("<gx:duration>10.0</gx:duration>");
        bld.addLine("</gx:Wait>");

        //end of tour
        bld.addLine("</gx:Playlist>");
        bld.addLine("</gx:Tour>");

        writeBld(bld);

    }

    /**
     * Appends one gx:FlyTo step with a camera at the location, meant to sit between
     * writeStartOfTour and writeEndOfTour.
     */
    public void writeFlyTo(Location location, Calendar calendar, float bearing , float pitch, float roll){

        float cameraPitch;

        EasyStringBuilder bld = new EasyStringBuilder();


        bld.addLine(" <gx:FlyTo>");
        bld.addLine("<gx:duration>" + cameraDuration + "</gx:duration>");
        bld.addLine("<gx:flyToMode>smooth</gx:flyToMode>");
        bld.addLine("<Camera>");
        bld.addLine("<longitude>" + Double.toString(location.getLongitude()) + "</longitude>");
        bld.addLine("<latitude>" + Double.toString(location.getLatitude()) + "</latitude>");
        // The camera sits 5 percent above the safe altitude: 1000 m gives 1050.0.
        bld.addLine("<altitude>" + Double.toString(getSafeAltitude(location)+(getSafeAltitude(location)*0.05)) + "</altitude>");
        cameraPitch =pitch+90;
        bld.addLine("<heading>" + bearing + "</heading>");
        bld.addLine("<tilt>" + 90 + "</tilt>");
        // Roll is negated, so a roll of 5 becomes -5.0 in the file.
        bld.addLine("<roll>"+-roll+"</roll>");
        bld.addLine("<altitudeMode>absolute</altitudeMode>");
        bld.addLine(" </Camera>");
        bld.addLine("</gx:FlyTo>");

        //finally write to disk

        writeBld(bld);
    }

    /**
     * Writes raw text with no newline added; the caller supplies any line break and valid KML.
     */
    public void writeLine(String _line) {

        try {
            kmlFile.write(_line);
        } catch (IOException e) {
            fileError = true;
        }
    }

    /**
     * Like the tour methods, it skips the kmlFileReady and fileError checks and relies on kmlFile
     * being open.
     */
    public void writeBld(EasyStringBuilder bld) {
        try {
            kmlFile.write(bld.toString());
        } catch (IOException e) {
            fileError = true;
        }
    }

    /**
     * Adds the footer if it is still missing, then closes the stream. Catching Exception rather
     * than IOException also covers a writer that was never opened, whose null kmlFile would throw;
     * either way fileError is set.
     */
    public void closeFile() {

        try {
            if (!footerIsWritten){
                writeKmlFooter();
            }
            kmlFile.close();
        } catch (Exception e) {
            fileError = true;
        }

    }


    /**
     * Builds, without writing, a point Placemark whose style is referenced by id; the description
     * is inserted as given, so it may carry markup.
     */
    public EasyStringBuilder addPlacemark(String name, String description, Location location, String style) {

        EasyStringBuilder bld = new EasyStringBuilder();

        bld.addLine("<Placemark >");
        bld.addLine("<name>" + name + "</name>");
        bld.addLine("<styleUrl>#" + style + "</styleUrl>");
        bld.addLine("<description>");
        bld.addLine(description);
        bld.addLine("</description>");
        bld.addLine("<Point >");
        bld.addLine("<coordinates>" + getKmlCoordinates(location) + "</coordinates>");
        bld.addLine("<altitudeMode>absolute</altitudeMode>");
        bld.addLine("</Point >");
        bld.addLine("</Placemark >");

        return bld;

    }

    /**
     * Formats longitude, latitude and altitude in the order KML expects, with no spaces. The
     * altitude is cast to int, which drops the fraction: longitude 0.043343, latitude 42.7163291
     * and altitude 812.7 give 0.043343,42.7163291,812.
     */
    public String getKmlCoordinates(Location _location) {

        //0.043343,42.7163291,0.0   - in kml file

        String locationAsString = "";

        locationAsString = Double.toString(_location.getLongitude()) + ","
                + Double.toString(_location.getLatitude()) + ","
                + Integer.toString((int)getSafeAltitude(_location));

        return locationAsString;
    }



    /**
     * startPath, addPointToPath and endPath build the same unstyled point Placemark and only
     * return it; nothing reaches the file until the caller passes it to writeBld. Unlike
     * getKmlCoordinates they keep the altitude as a double and separate the values with a comma
     * and a space.
     */
    public EasyStringBuilder startPath(String name, String description, Location location) {
        EasyStringBuilder bld;

        bld = new EasyStringBuilder();

        String locationAsString = "";

        locationAsString = Double.toString(location.getLongitude()) + ", "
                + Double.toString(location.getLatitude()) + ", "
                + Double.toString(getSafeAltitude(location));

        bld.addLine("<Placemark >");
        bld.addLine("<name>" + name + "</name>");
        bld.addLine("<description>");
        bld.addLine(description);
        bld.addLine("</description>");
        bld.addLine("<Point >");

        bld.addLine("<coordinates>" + locationAsString + "</coordinates>");
        bld.addLine("</Point >");
        bld.addLine("</Placemark >");

        return bld;

    }

    public EasyStringBuilder addPointToPath(String name, String description, Location location) {
        EasyStringBuilder bld;

        bld = new EasyStringBuilder();

        String locationAsString = "";

        locationAsString = Double.toString(location.getLongitude()) + ", "
                + Double.toString(location.getLatitude()) + ", "
                + Double.toString(getSafeAltitude(location));

        bld.addLine("<Placemark >");
        bld.addLine("<name>" + name + "</name>");
        bld.addLine("<description>");
        bld.addLine(description);
        bld.addLine("</description>");
        bld.addLine("<Point >");

        bld.addLine("<coordinates>" + locationAsString + "</coordinates>");
        bld.addLine("</Point >");
        bld.addLine("</Placemark >");

        return bld;

    }

    public EasyStringBuilder endPath(String name, String description, Location location) {
        EasyStringBuilder bld;

        bld = new EasyStringBuilder();

        String locationAsString = "";

        locationAsString = Double.toString(location.getLongitude()) + ", "
                + Double.toString(location.getLatitude()) + ", "
                + Double.toString(getSafeAltitude(location));

        bld.addLine("<Placemark >");
        bld.addLine("<name>" + name + "</name>");
        bld.addLine("<description>");
        bld.addLine(description);
        bld.addLine("</description>");
        bld.addLine("<Point >");

        bld.addLine("<coordinates>" + locationAsString + "</coordinates>");
        bld.addLine("</Point >");
        bld.addLine("</Placemark >");

        return bld;

    }

    /**
     * Defines the style ids that placemarks and the path refer to with a leading hash; the header
     * writes them once per file. KML colours are written as alpha, blue, green, red hex pairs.
     */
    public EasyStringBuilder addTheStyles(){

        EasyStringBuilder bld = new EasyStringBuilder();

        bld.addLine("<Style id=\"yellowLineGreenPoly\">");
        bld.addLine("<LineStyle>");
        bld.addLine("<color>6600ffff</color>");
        bld.addLine("<width>2</width>");
        bld.addLine("</LineStyle>");
        bld.addLine("</Style>");

        bld.addLine("<Style id=\"redLineFlight\">");
        bld.addLine("<LineStyle>");
        bld.addLine("<color>FF4336F4</color>");
        bld.addLine("<width>2.5</width>");
        bld.addLine("</LineStyle>");
        bld.addLine("<PolyStyle>");
        bld.addLine("<color>4c00ff00</color>");
        bld.addLine("</PolyStyle>");
        bld.addLine("</Style>");

        bld.addLine("<Style id=\"start_style\">");
        bld.addLine("<IconStyle>");
        bld.addLine("<scale>1.0</scale>");
        bld.addLine("<Icon>");
        bld.addLine("<href>https://lh4.googleusercontent.com/cJkf5W9ywgoHLQ-TXTjtyuWeUYDFIoE5l7V9NlcSYP_9Jouj7hgb12BiOf2FFGABfvARIg=s190</href>");
        bld.addLine("</Icon>");
        // The hot spot anchors the icon on the point 32 pixels across and 1 up from the icon's
        // bottom-left corner.
        bld.addLine("<hotSpot x=\"32\" y=\"1\" xunits=\"pixels\" yunits=\"pixels\"/>");
        bld.addLine("</IconStyle>");
        bld.addLine("</Style>");

        bld.addLine("<Style id=\"end_style\">");
        bld.addLine("<IconStyle>");
        bld.addLine("<scale>1.0</scale>");
        bld.addLine("<Icon>");
        bld.addLine("<href>https://lh6.googleusercontent.com/VI-Nnx9QiyQIK8N0NPvlIysy_D2y4sQj1bun9S1-6t8H3spSB08k9QC8nrNeQnGgHarI3g=s190</href>");
        bld.addLine("</Icon>");
        bld.addLine("<hotSpot x=\"32\" y=\"1\" xunits=\"pixels\" yunits=\"pixels\"/>");
        bld.addLine("</IconStyle>");
        bld.addLine("</Style>");

        bld.addLine("<Style id=\"data_style\">");
        bld.addLine("<IconStyle>");
        bld.addLine("<color>7fffffff</color>");
        bld.addLine("<scale>0.7</scale>");
        bld.addLine("<Icon>");
        bld.addLine("<href>http://maps.google.com/mapfiles/kml/paddle/wht-blank.png</href>");
        bld.addLine("</Icon>");
        bld.addLine("<hotSpot x=\"32\" y=\"1\" xunits=\"pixels\" yunits=\"pixels\"/>");
        bld.addLine("</IconStyle>");
        bld.addLine("<LabelStyle>");
        bld.addLine("<scale>0.7</scale>");
        bld.addLine("</LabelStyle>");
        bld.addLine("</Style>");


        return bld;
    }


    /**
     * Builds, without writing, a LookAt view aimed at the location; range is the distance from
     * that point in metres.
     */
    public EasyStringBuilder addLookAt(Location location, float heading, float tilt, float range) {

        EasyStringBuilder bld = new EasyStringBuilder();

        bld.addLine("<LookAt>");
        bld.addLine("<longitude>" + Double.toString(location.getLongitude()) + "</longitude>");
        bld.addLine("<latitude>" + Double.toString(location.getLatitude()) + "</latitude>");
        bld.addLine("<altitude>" + Double.toString(getSafeAltitude(location)) + "</altitude>");
        bld.addLine("<heading>" + heading + "</heading>");
        bld.addLine("<tilt>" + tilt + "</tilt>"); // 0 = two-dimensional nadir view, 90 = two-dimensional horizon view
        bld.addLine("<range>" + range + "</range>");
        bld.addLine("</LookAt>");

        return bld;
    }


    /**
     * Accepts an altitude only strictly between -1000 and 20000 metres and remembers it; any other
     * reading returns the last accepted one. NaN fails the range test, so it also returns that
     * value. Example: 1200 then 25000 gives 1200 both times.
     */
    public double getSafeAltitude(Location _location){
        double altitude;

        altitude =_location.getAltitude();

        if ((altitude > -1000) && (altitude < 20000) && (altitude != Double.NaN)) {
            lastValidAltitude = altitude;
        } else {
            altitude = lastValidAltitude;
        }

        return altitude;
    }
}
