package com.jalnerio.frederic.flightrecorderproject;

/**
 * Shared constants, imported statically, among them the GPS status codes used by
 * LocationBasedActivity.
 */
public class constantForGeneralUse {

    // File name related constants
    public static final String PREFERENCES_FILENAME = "FlightRecorderPreferences";

    // Defines the unit labels
    public static final String NOT_APPLICABLE = "N/A";

    public static final String URL_BASE = "http://flightapp.example";

    // Keys for storing activity state in the Bundle.
    public final static String KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    // Define average window length for bump detection
    public static final int WINDOW_LENGTH = 1000 ;

    // Define GPS status
    public static final int GPS_DISABLED = 0;
    /**
     * The status codes are compared with ==, so each value must be distinct.
     */
    public static final int GPS_AVAILABLE = 1;
    public static final int GPS_CAPTURED  = 2;

    // Accuracy in meter which is required at start of flight
    public static final int ACCURACY_REQUIRED = 30 ;
    /**
     * The authorized limit is looser than the required one. The activity accepts either a single
     * fix under 30 m or a rolling mean under 50 m.
     */
    public static final int ACCURACY_AUTHORIZED = 50 ;


    // Time required before taking into account the GPS for start of flight estimation
    public static final int MIN_WAIT_TIME_BEFORE_RECORDING = 3; // minutes

    // Period when checking aircraft stabilization (taxiing)
    public static final int STABILIZATION_CHECK_PERIOD = 50 ; // ms

    public static final float VZ_UPDATE_IN_SECONDS = 5.0F ;

    // Constants
    public static final double G = 9.80665 ;

    /**
     * All of these labels are the same empty string, so comparing against them cannot tell the
     * states apart.
     */
    public static final String STOPPED_ON_GROUND = "" ;
    public static final String TAXIING = "" ;
    public static final String ROLLING = "" ;
    public static final String CLIMBING = "" ;
    public static final String FLIGHTING = "" ;
    public static final String LANDING = "" ;

    // Date formats
    public static final String HEADER_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    public static final String LABEL_DATE_FORMAT = "HH:mm:ss";
    /**
     * Same as the label format but with milliseconds, for example "14:05:09.123".
     */
    public static final String LABEL_DATE_FORMAT_MS = "HH:mm:ss.SSS";
    public static final String DAY_ONLY_DATE_FORMAT = "dd-MMM-yyyy";
    public static final String TIME_AND_ZONE_FORMAT = "zzz HH:mm:ss" ;
    public static final String CSV_DATE_FORMAT = "zzz dd-MMM-yyyy HH:mm:ss.SSS" ;
    public static final String FILENAME_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss";


    // FPV VIDEO RECORDING :
    public static final String DEDICATED_DIRECTORY = "aircraft_recorder";

    // File naming
    public static final String FILENAME_PREFIX = "flight_recorder_travel_";

    // Constants for location update parameters
    // Update interval in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000L;

    // A fast ceiling of update intervals, used when the app is visible
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000L;

    // Constants for Preferences
    public static final String SHARED_PREFERENCES =
            "com.example.android.location.SHARED_PREFERENCES";

    // Google play services constants
    /*
     * Define a request code to send to Google Play services
     * This code is returned in Activity.onActivityResult
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Shared application tag
    public static final String APPTAG = "LocationSample";

    // Define the CSV file field separator
    public static final char CSV_SEPARATOR = ';' ;
    /**
     * Ends each CSV row; the field separator is the semicolon above.
     */
    public static final char CSV_EOL      = '\n' ;

    public static final String CSV_SEPARATOR_STRING = ";" ;

    public static final int COARSE_POLYGONS = 500;
    public static final int FINE_POLYGONS =  3000;

    public static double KT_TO_KMH = 1.852 ;
    /**
     * Matches 1 / 3.2808399 to about 1e-9.
     */
    public static double FT_TO_M = 0.304799999536704 ;

    public static double M_TO_FT = 3.2808399 ;
    /**
     * One meter per second is about 1.944 knots, since 1 kt = 1852 m / 3600 s.
     */
    public static double M_SEC_TO_KT = 1.94384449 ;
    public static double NM_TO_M = 1852 ; // 1 nautical mile = 1852 meters
}
