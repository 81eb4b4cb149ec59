/*
 * Builds a FlightOverview for a recorded CSV flight file by reading only its first two lines. The
 * title line is skipped, and the semicolon-separated second line supplies the date, mode, location
 * and optional IGC, pilot and aircraft fields. The size string comes from the file itself.
 */
package com.jalnerio.frederic.flightrecorderproject.business.csv;

import com.jalnerio.frederic.flightrecorderproject.business.FlightOverview;
import com.jalnerio.frederic.flightrecorderproject.business.UserConfiguration;
import com.jalnerio.frederic.flightrecorderproject.utils.FastStringTokenizer;
import com.jalnerio.frederic.flightrecorderproject.utils.FileUtils;

import java.io.File;

public class CsvFileUtils {

    public static FlightOverview getFlightOverview(File _csvFile) {
        FlightOverview flightOverview = null;
        AndroidSensorsCsvFastReader csv = new AndroidSensorsCsvFastReader(_csvFile);
        if (csv != null) {
            // First line is title
            csv.readLine();
            // Second line contains configuration
            String[] nextLine = FastStringTokenizer.tokenize(csv.readLine(), ';');
            String sizeString = FileUtils.getSizeOfFileAsString(_csvFile);
            // Field 0 is not read, and the second line must hold at least four fields (indexes 1
            // to 3) or these reads throw.
            String fileDate = nextLine[1];
            String modeString = nextLine[2]; // mode
            String locationString = nextLine[3]; // Location
            int mode = UserConfiguration.getFlightModeFromId(modeString);
            flightOverview = new FlightOverview(_csvFile, fileDate, locationString, sizeString, mode);

            // Optional fields come in two groups: a line of 5 to 7 fields sets only the IGC name,
            // while pilot, model and registration need all 8.
            if (nextLine.length >= 5) {
                // IGC fileName
                flightOverview.setIgcFilename(nextLine[4]);
            }
            if (nextLine.length >= 8) {
                // Pilot name
                flightOverview.setPilotName(nextLine[5]);
                // Aircraft model
                flightOverview.setAircraftModel(nextLine[6]);
                // Aircraft registration
                flightOverview.setRegistration(nextLine[7]);
            }
        }
        return flightOverview;
    }
}
