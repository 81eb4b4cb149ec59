package com.jalnerio.frederic.flightrecorderproject.business.csv;

import com.google.android.gms.maps.model.LatLng;
import com.jalnerio.frederic.flightrecorderproject.business.FlightSample;
import com.jalnerio.frederic.flightrecorderproject.business.aircraft.AircraftParameters;
import com.jalnerio.frederic.flightrecorderproject.utils.FastStringTokenizer;
import com.jalnerio.frederic.flightrecorderproject.utils.MathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class is responsible for reading the .csv file associated with a track.
 *
 * The file is read through a preallocated byte buffer, and the lines are cut and split by this class
 * instead of a generic CSV library.
 */
public class AndroidSensorsCsvFastReader {

    String fullFilename = "";

    File file = null;

    BufferedReader csvReader = null;

    // number of lines in the CSV file
    int nbCsvLines = 0;

    // csv file version
    String version = "";

    boolean headerSkipped = false;

    boolean endOfFile = false;

    long recordedTime = 0;
    long samples = 0;


    // the amount of IDs to read in the file. It also is the amount of items to read in the line
    int numberOfParameters = 0;

    FileInputStream fis;

    /**
     * Reads are done in 64 KiB blocks; a line that crosses a block boundary is joined through
     * startingLine.
     */
    byte[] bytes = new byte[65_536]; // byte array size corresponds to the buffer

    int[] ids;
    float[] valuesArray;

    // the part of a line left at the end of the previous buffer, to be merged with the rest of the line read in the next buffer
    String startingLine = "";
    int offset = 0;

    boolean needToFillTheBuffer = true;


    int position;
    int len;



    public AndroidSensorsCsvFastReader(File _file) {

        try {
            fis = new FileInputStream(_file);
            // force a first fillTheBuffer() on the next read
            needToFillTheBuffer = true;
            endOfFile = false;


        } catch (IOException e) {
            // nothing to read
            fis = null;
            endOfFile = true;
        }

        // ids of the parameters to read in each line
        ids = AircraftParameters.getAvailableParameterId();
        numberOfParameters = ids.length;
        valuesArray = new float[numberOfParameters];

    }

    // ================================================================================
    // SEVERAL READERS FOR EVERY CONTEXT
    // ================================================================================

    // directly return the next "\n"-ended string (without the "\n")


    public String readLine() {
        return readLine(false);
    }

    public String skipLine() {
        return readLine(true);
    }

    /**
     * Returns the next line without its '\n', an empty string when _skipLine is true, or null at
     * end of file; a '\r' before the '\n' is kept in the line.
     */
    public String readLine(boolean _skipLine) {

        String result = null;
        String line = "";

        if (fillTheBuffer()) {

            // look for the next '\n' in the buffer
            while (position < len) {

                if (bytes[position] == '\n') {

                    try {
                        // we first test if we need to skip the line: don't perform a line read
                        if (!_skipLine) {
                            // Decoding per block can split a multi-byte UTF-8 character across two
                            // blocks, since each part is decoded on its own before joining.
                            line = startingLine + new String(bytes, offset, position - offset, "UTF-8");
                        }

                        startingLine = "";
                        position++;
                        offset = position;

                        return line;

                    } catch (Exception e) {
                        return result;
                    }
                } else {
                    position++;
                }
            }

            // if there is no "\n" in the rest of the buffer, then memorize the starting line
            try {
                startingLine = new String(bytes, offset, len - offset, "UTF-8");
                needToFillTheBuffer = true;
            } catch (Exception e) {
                // unlikely exception of offset out of range
                startingLine = "";
            }

            // Recurses once per refilled block, so a single line spanning many blocks deepens the
            // stack; at end of file the partial startingLine is dropped and null is returned.
            return readLine();
        } else {
            // this means that there is no more data to read
            endOfFile = true;
        }
        return result;
    }

    public boolean fillTheBuffer() {

        if (needToFillTheBuffer) {
            try {
                // position and offset restart at 0 for every new block, which is why the
                // unfinished line has to be saved in startingLine first.
                len = fis.read(bytes);
                position = 0;
                offset = 0;
                if (len <= 0) {
                    endOfFile = true;
                    return false;
                }

            } catch (IOException e) {
                endOfFile = true;
                return false;
            }

            needToFillTheBuffer = false;
        }
        return true;
    }


    public void readHeader() {
        if (!headerSkipped) {
            // skip the three header lines
            try {
                readLine();

                readLine();

                readLine();

                headerSkipped = true;
            } catch (Exception e) {
                endOfFile = true;
                closeFile();
            }
        }
    }


    /**
     * Reads the next line and converts it into a sample.
     *
     * @return a flightSample with the GPS location (null if invalid) and the values of the available parameters read in the CSV line; null if the end of file is reached (the "end of file" state is then set to true) or if the line could not be parsed.
     */
    public FlightSample getNextSample() {

        FlightSample sample;

        if (isEndOfFile()) {
            return null;
        }

        // read the next line. If it cannot be parsed, the sample is forgotten.

        try {

            String line = readLine();

            if (line != null) {


                // Field 0 is skipped; field 1 is the epoch, fields 2 and 3 are latitude and
                // longitude, and the sensor values are taken at the column indices given by ids.
                String nextLine[] = FastStringTokenizer.tokenize(line, ';');


                // read the epoch, as the key of all data
                String epochAsString = nextLine[1];

                // the location is only set if both latitude and longitude are valid


                // read the GPS latitude and longitude

                String latS = nextLine[2];
                String longS = nextLine[3];

                LatLng latLong = null;
                // to parse, latitude must be valid
                float theLat = MathUtils.parseFloat(latS);

                // The location stays null unless both coordinates parse to a number.
                if (!Double.isNaN(theLat)) {
                    float theLong = MathUtils.parseFloat(longS);

                    if (!Double.isNaN(theLong)) {
                        latLong = new LatLng(MathUtils.parseFloat(latS), MathUtils.parseFloat(longS));
                    }
                }

                // build the array of sensor values
                for (int i = 0; i < numberOfParameters; i++) {
                    try {
                        valuesArray[i] = MathUtils.parseFloat(nextLine[ids[i]]);
                    } catch (Exception e) {
                        // if no more fields are set
                        valuesArray[i] = Float.NaN;
                    }

                }

                // The same valuesArray is passed for every sample and overwritten by the next
                // call, so the values must be used or copied before reading another sample.
                sample = new FlightSample(latLong, valuesArray);
                // assign the epoch as a string, to avoid any int-to-string conversion
                sample.setEpochAsString(epochAsString);

            } else {
                endOfFile = true;
                closeFile();
                sample = null;
            }
        } catch (NumberFormatException nfe) {
            //this exception probably occurred while trying to parse the string
            sample = null;
        } catch (Exception e) {
            // if an unlikely exception occurs, then leave the methods and forget the sample
            endOfFile = true;
            closeFile();
            sample = null;
        }
        return sample;
    }

    /**
     * Close the file in the reader.
     *
     * @return true if the file has been closed, false if an IOException occurred.
     */
    public boolean closeFile() {
        try {
            // fis is null if the file could not be opened in the constructor
            if (fis != null) {
                fis.close();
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
